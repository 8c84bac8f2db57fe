/*
 * Configures the base PBE key factory with the MD2-and-DES-CBC identifier, name DES and 8.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;

public final class PBEWithMD2AndDESSpi
    extends IxvetroPBESecretKeyFactorySpi
{
    public PBEWithMD2AndDESSpi()
    {
        super(PBEAlgorithmIdentifier.pbeWithMD2AndDES_CBC, "DES", 8);

    }

}
