/*
 * Configures the base PBE key factory with the MD2-and-RC2-CBC identifier, name RC2 and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithMD2AndRC2Spi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithMD2AndRC2Spi()
    {
        super(PBEAlgorithmIdentifier.pbeWithMD2AndRC2_CBC, "RC2", 8);
    }

}
