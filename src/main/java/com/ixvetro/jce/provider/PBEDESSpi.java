/*
 * Password-based cipher over AlgID.desCBC, preset to CBC mode and PKCS5Padding, with 8-byte
 * blocks.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

public final class PBEDESSpi
    extends IxvetroPBESpi
{
    public PBEDESSpi()
    {
        super(AlgID.desCBC);
        this.mode = "CBC";
        this.padding = "PKCS5Padding";
    }

    protected int engineGetBlockSize()
    {
        return 8;
    }
}
