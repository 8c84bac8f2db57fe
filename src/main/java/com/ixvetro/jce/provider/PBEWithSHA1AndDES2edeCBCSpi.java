/*
 * Configures the base PBE key factory with the SHA and 2-key triple DES CBC identifier, name
 * DESede and 16.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndDES2edeCBCSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndDES2edeCBCSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd2_KeyTripleDES_CBC,
              "DESede",
              16);
    }
}
