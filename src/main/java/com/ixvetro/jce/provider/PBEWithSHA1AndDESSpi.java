/*
 * Configures the base PBE key factory with the SHA1-and-DES-CBC identifier, name DES and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithSHA1AndDESSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithSHA1AndDESSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithSHA1AndDES_CBC, "DES", 8);
    }
}
