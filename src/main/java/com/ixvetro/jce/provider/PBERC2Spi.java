/*
 * Password-based cipher over AlgID.RC2_CBC, preset to CBC mode and PKCS5Padding, with 8-byte
 * blocks.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class PBERC2Spi
    extends IxvetroPBESpi
{
    public PBERC2Spi()
    {
        super(AlgID.RC2_CBC);
        this.mode = "CBC";
        this.padding = "PKCS5Padding";
    }

    protected int engineGetBlockSize()
    {
        return 8;
    }
}
