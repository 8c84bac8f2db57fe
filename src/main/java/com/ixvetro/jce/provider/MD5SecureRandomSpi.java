package com.ixvetro.jce.provider;

import com.ixvetro.crypto.MD5RandomBitsSource;

/**
 * MD5 secure Random Number Generator (SPI).
 */
public final class MD5SecureRandomSpi
    extends IxvetroSecureRandomSpi
{
    /**
     * Seeds the secure random base with an MD5-based bit source.
     */
    public MD5SecureRandomSpi()
    {
        super(new MD5RandomBitsSource(false));
    }
}
