package com.ixvetro.utils;

import java.io.ByteArrayOutputStream;

/**
 * The byte array output stream that the encoders of the toolkit and the provider write to.
 */
public class UnsyncByteArrayOutputStream extends ByteArrayOutputStream
{
    /**
     * initialSize only sizes the first buffer; the stream grows past it.
     */
    public UnsyncByteArrayOutputStream(int initialSize)
    {
        super(initialSize);
    }
}
