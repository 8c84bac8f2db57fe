package com.ixvetro.crypto;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * The random source of SHA1RandomBitsSource with MD5 as its hash.
 */
public class MD5RandomBitsSource extends SHA1RandomBitsSource
{
    /**
     * seedNow is passed on unchanged; the superclass does the seeding.
     */
    public MD5RandomBitsSource(boolean seedNow)
    {
        super(new MD5Digest(), seedNow);
    }
}
