/*
 * Passes the base key generator an RC4 symmetric key generator together with the name RC4.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for RC4
   </p>
*/
public final class RC4KeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public RC4KeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.RC4),"RC4");
    }

}
