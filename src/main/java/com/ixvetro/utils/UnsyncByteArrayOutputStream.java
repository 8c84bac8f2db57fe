package com.ixvetro.utils;

import java.io.OutputStream;

/**
 * A ByteArrayOutputStream without synchronisation; the buffer doubles as it fills.
 */
public class UnsyncByteArrayOutputStream extends OutputStream
{
    private byte[] buf;
    private int count;

    public UnsyncByteArrayOutputStream(int initialSize)
    {
        buf = new byte[initialSize > 0 ? initialSize : 32];
    }

    private void ensure(int extra)
    {
        if (count + extra > buf.length) {
            byte[] nbuf = new byte[Math.max(buf.length * 2, count + extra)];
            System.arraycopy(buf, 0, nbuf, 0, count);
            buf = nbuf;
        }
    }

    public void write(int b)
    {
        ensure(1);
        buf[count++] = (byte)b;
    }

    public void write(byte[] b, int off, int len)
    {
        ensure(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public byte[] toByteArray()
    {
        byte[] result = new byte[count];
        System.arraycopy(buf, 0, result, 0, count);
        return result;
    }
}
