/*
 * Backs the provider's DESede KeyGenerator with the toolkit generator, which makes 24-byte keys
 * with odd parity; the name given is DESede.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for DESede
   </p>
*/
public final class DESedeKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public DESedeKeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.DES_EDE3_CBC),"DESede");
    }

}
