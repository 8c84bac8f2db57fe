/*
 * Configures the base PBE key factory with the MD5-and-RC2-CBC identifier, name RC2 and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithMD5AndRC2Spi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithMD5AndRC2Spi()
    {
        super(PBEAlgorithmIdentifier.pbeWithMD5AndRC2_CBC, "RC2", 8);
    }
}
