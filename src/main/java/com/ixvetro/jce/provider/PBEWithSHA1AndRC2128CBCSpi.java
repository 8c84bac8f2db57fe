/*
 * Configures the base PBE key factory with the SHA and 128-bit RC2 CBC identifier, name RC2 and
 * 16.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndRC2128CBCSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndRC2128CBCSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd128BitRC2_CBC, "RC2", 16);
    }
}
