/*
 * Backs the provider's DES KeyGenerator with the toolkit generator, which makes 8-byte keys with
 * odd parity; the name given is DES.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for DES
   </p>
*/
public final class DESKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public DESKeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.desCBC),"DES");
    }

}
