/*
 * Backs the provider's Blowfish KeyGenerator with the toolkit's symmetric key generator, selected
 * through the Blowfish CBC identifier and paired with the name Blowfish.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.SymmetricKeyGenerator;

/**
   <p>
   KeyGeneratorSpi implementation providing support for Blowfish
   </p>
*/
public final class BlowfishKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {

    public BlowfishKeyGeneratorSpi() throws AlgorithmIdentifierException {
        super(SymmetricKeyGenerator.getInstance(AlgID.blowfishCBC),"Blowfish");
    }

}
