package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
   <p>
   Cipher implementation providing support for RC4
   </p>
*/
public class RC4Spi extends IxvetroStreamCipherSpi {

    /**
     * Binds the stream cipher base class to the RC4 algorithm identifier.
     */
    public RC4Spi() {
        super(AlgID.RC4);
    }

}
