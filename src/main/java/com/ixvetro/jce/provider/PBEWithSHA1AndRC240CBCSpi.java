/*
 * Configures the base PBE key factory with the SHA and 40-bit RC2 CBC identifier, name RC2 and 5.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndRC240CBCSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndRC240CBCSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd40BitRC2_CBC,"RC2", 5);
    }
}
