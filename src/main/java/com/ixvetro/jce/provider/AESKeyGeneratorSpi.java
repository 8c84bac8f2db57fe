/*
 * Backs the provider's AES KeyGenerator with the toolkit's symmetric key generator, selected
 * through an AES identifier and paired with the name AES.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for AES
   </p>
*/
public final class AESKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public AESKeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.aes128_CBC),"AES");
    }

}
