/*
 * Configures the base PBE key factory with the SHA and 40-bit RC4 identifier, name RC4 and 5.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndRC440Spi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndRC440Spi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd40BitRC4, "RC4", 5);
    }
}
