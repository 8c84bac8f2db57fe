/*
 * Password-based cipher over AlgID.RC4 that allows only ECB mode and NoPadding, both already
 * chosen by the constructor.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public final class PBERC4Spi
    extends IxvetroPBESpi
{
    public PBERC4Spi()
    {
        super(AlgID.RC4);
        this.mode = "ECB";
        this.padding = "NoPadding";
    }

    /**
     * Accepts ECB in any letter case and stores nothing, since the constructor set it; any other
     * mode throws.
     */
    protected void engineSetMode(String mode)
        throws NoSuchAlgorithmException
    {
        if (!mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException(
                "ECB only supported");
        }
    }

    protected void engineSetPadding(String padding)
        throws NoSuchPaddingException
    {
        if (!padding.equalsIgnoreCase("NoPadding")) {
            throw new NoSuchPaddingException(
                "NoPadding only supported");
        }
    }

    /**
     * A block size of 1 lets callers treat input as a byte stream.
     */
    protected int engineGetBlockSize()
    {
        return 1;
    }
}
