package com.ixvetro.utils;

import java.io.ByteArrayInputStream;

/**
 * The byte array input stream that the parsers of the toolkit and the provider are given.
 */
public class UnsyncByteArrayInputStream extends ByteArrayInputStream
{
    /**
     * buf is read in place, so later changes to buf show in what is read.
     */
    public UnsyncByteArrayInputStream(byte[] buf)
    {
        super(buf);
    }
}
