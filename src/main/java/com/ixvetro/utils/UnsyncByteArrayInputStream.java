package com.ixvetro.utils;

import java.io.InputStream;

/**
 * A ByteArrayInputStream without synchronisation, for parsers that read one byte at a time.
 */
public class UnsyncByteArrayInputStream extends InputStream
{
    private byte[] buf;
    private int pos;
    private int count;

    public UnsyncByteArrayInputStream(byte[] buf)
    {
        this.buf = buf;
        this.count = buf.length;
    }

    public int read()
    {
        return pos < count ? buf[pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len)
    {
        if (pos >= count)
            return len == 0 ? 0 : -1;
        if (len > count - pos)
            len = count - pos;
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }

    public long skip(long n)
    {
        if (n > count - pos)
            n = count - pos;
        if (n < 0)
            return 0;
        pos += (int)n;
        return n;
    }

    public int available()
    {
        return count - pos;
    }
}
