/*
 * Password-based cipher over AlgID.DES_EDE3_CBC, preset to CBC mode and PKCS5Padding, with 8-byte
 * blocks.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class PBEDESedeSpi
    extends IxvetroPBESpi
{
    public PBEDESedeSpi()
    {
        super(AlgID.DES_EDE3_CBC);
        this.mode = "CBC";
        this.padding = "PKCS5Padding";
    }

    protected int engineGetBlockSize()
    {
        return 8;
    }
}
