/*
 * Configures the base PBE key factory with the MD5-and-DES-CBC identifier, name DES and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithMD5AndDESSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithMD5AndDESSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithMD5AndDES_CBC, "DES", 8);
    }

}
