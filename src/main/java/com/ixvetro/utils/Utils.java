package com.ixvetro.utils;

import com.ixvetro.ASN1.ASN1Object;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers shared by the toolkit: DER encoding of ASN.1 objects, byte array comparison and
 * hexadecimal text.
 */
public final class Utils
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Utils() { }

    /**
     * Returns the DER encoding of the object.
     */
    public static byte[] toBytes(ASN1Object obj)
    {
        // The buffer starts at obj.length() bytes and grows if the output turns out longer.
        UnsyncByteArrayOutputStream out = new UnsyncByteArrayOutputStream(obj.length());
        try {
            obj.output(out);
        }
        catch (IOException e) {
            // The stream is in memory and cannot fail; an object that cannot encode itself is broken.
            throw new IllegalStateException(e.toString());
        }
        return out.toByteArray();
    }

    /**
     * Returns a stream over the DER encoding of the object, for parsers that read one.
     */
    public static InputStream toStream(ASN1Object obj)
    {
        return new UnsyncByteArrayInputStream(toBytes(obj));
    }

    public static boolean areEqual(byte[] a, byte[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    /**
     * Lowercase, two digits per byte: {0x0f, (byte)0xa0} gives "0fa0". The & 0x0f after the shift
     * undoes sign extension, so negative bytes index within HEX.
     */
    public static String toHexString(byte[] b)
    {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX[(b[i] >> 4) & 0x0f]);
            sb.append(HEX[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads pairs of hexadecimal digits, in either case, into bytes.
     */
    public static byte[] fromHexString(String s)
    {
        // An odd trailing character is dropped, so "abc" gives {0xab}. A pair that is not
        // hexadecimal throws NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static byte[] toUTF8(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static void setArray(byte[] b, byte value)
    {
        java.util.Arrays.fill(b, value);
    }

    /**
     * Reads one byte; the end of the stream is an EOFException rather than -1.
     */
    public static byte inputByte(InputStream in) throws IOException
    {
        int ch = in.read();
        if (ch < 0)
            throw new EOFException("Unexpected end of data");
        return (byte)ch;
    }

    /**
     * The unsigned magnitude of a non-negative number in as few bytes as it needs.
     */
    public static byte[] toByteArray(BigInteger n)
    {
        byte[] b = n.toByteArray();
        // BigInteger.toByteArray adds a sign byte when the top bit is set: 255 gives {0x00, 0xff},
        // trimmed here to {0xff}. Zero stays {0}, because the length test keeps a lone byte.
        if (b.length > 1 && b[0] == 0) {
            byte[] t = new byte[b.length - 1];
            System.arraycopy(b, 1, t, 0, t.length);
            b = t;
        }
        return b;
    }

    /**
     * Writes the unsigned magnitude right-aligned into len bytes of out, zero bytes before it.
     */
    public static void toByteArray(BigInteger n, byte[] out, int off, int len)
    {
        // With n = 255 and len = 4, out gets 00 00 00 ff. Zero still takes one byte, so len 0 is
        // refused even for zero.
        byte[] b = toByteArray(n);
        if (b.length > len)
            throw new IllegalArgumentException("Number too large for " + len + " bytes");
        java.util.Arrays.fill(out, off, off + len - b.length, (byte)0);
        System.arraycopy(b, 0, out, off + len - b.length, b.length);
    }
}
