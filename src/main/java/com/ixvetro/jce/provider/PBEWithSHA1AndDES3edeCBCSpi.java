/*
 * Configures the base PBE key factory with the SHA and 3-key triple DES CBC identifier, name
 * DESede and 24.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndDES3edeCBCSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndDES3edeCBCSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC,
              "DESede",
              24);
    }
}
