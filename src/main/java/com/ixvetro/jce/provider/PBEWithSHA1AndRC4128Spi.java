/*
 * Configures the base PBE key factory with the SHA and 128-bit RC4 identifier, name RC4 and 16.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndRC4128Spi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndRC4128Spi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd128BitRC4, "RC4", 16);
    }
}
