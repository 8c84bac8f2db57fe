/*
 * Block cipher for RC2 that accepts only CBC: the constructor and engineSetMode both set mode to
 * 1, and any other mode name raises NoSuchAlgorithmException.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

import java.security.NoSuchAlgorithmException;

/**
   <p>
   Cipher implementation providing support for RC2
   </p>
*/
public class RC2Spi extends IxvetroBlockCipherSpi {

    public RC2Spi() {
        super(AlgID.RC2_CBC);
        mode = 1;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (mode.equalsIgnoreCase("CBC")) {
            this.mode = 1;
            return;
        }
        throw new NoSuchAlgorithmException(mode+" not supported");
    }

}
