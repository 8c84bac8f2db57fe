/*
 * Configures the base PBE key factory with the SHA1-and-RC2-CBC identifier, name RC2 and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndRC2Spi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndRC2Spi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHA1AndRC2_CBC, "RC2", 8);
    }
}
