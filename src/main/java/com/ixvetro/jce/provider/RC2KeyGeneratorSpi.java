/*
 * Passes the base key generator an RC2-CBC symmetric key generator together with the name RC2.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for RC2
   </p>
*/
public final class RC2KeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public RC2KeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.RC2_CBC),"RC2");
    }

}
