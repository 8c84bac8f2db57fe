package com.ixvetro.crypto;

import org.bouncycastle.crypto.digests.SHA1Digest;

import java.math.BigInteger;

/**
 * The general purpose random number generator of FIPS 186-2 (appendix 3.1 with change notice 1):
 * x = G(t, XKEY), XKEY = (1 + XKEY + x) mod 2^160, where G is the SHA-1 compression function.
 * A seed is hashed with SHA-1 and added to XKEY. Seeding follows SHA1RandomBitsSource.
 */
public class DSARandomBitsSource extends RandomBitsSource
{
    /**
     * Keeps XKEY within 160 bits.
     */
    private static final BigInteger MOD = BigInteger.ONE.shiftLeft(160);

    private BigInteger xkey = BigInteger.ZERO;
    private byte[] block;
    /**
     * Starting at 20 forces a fresh block on the first request.
     */
    private int blockPos = 20;
    private boolean seeded;

    public DSARandomBitsSource(boolean seedNow)
    {
        if (seedNow)
            seed(new EntropySource());
    }

    public synchronized void seed(byte[] seedBits)
    {
        SHA1Digest sha = new SHA1Digest();
        byte[] h = new byte[20];
        sha.update(seedBits, 0, seedBits.length);
        sha.doFinal(h, 0);
        // A new seed is added to XKEY, so earlier seed material is kept. Resetting blockPos drops
        // the unread bytes of the old block.
        xkey = xkey.add(new BigInteger(1, h)).mod(MOD);
        blockPos = 20;
        seeded = true;
    }

    public synchronized byte[] randomBytes(byte[] result)
    {
        if (!seeded)
            seed(new EntropySource());
        for (int i = 0; i < result.length; i++) {
            if (blockPos == 20) {
                block = g(xkey);
                xkey = xkey.add(BigInteger.ONE).add(new BigInteger(1, block)).mod(MOD);
                blockPos = 0;
            }
            // Unread bytes of a block carry over to the next call.
            result[i] = block[blockPos++];
        }
        return result;
    }

    /**
     * G(t, c): one SHA-1 compression of c, padded with zero bits to 512, from the standard
     * initial value t, without the final length padding.
     */
    private static byte[] g(BigInteger c)
    {
        int[] w = new int[80];
        byte[] m = new byte[64];
        // toByteArray gives up to 21 bytes with a sign byte, or fewer than 20 for small values.
        // The last bytes are right-aligned in m[0..19]; for example c = 1 gives cb = {1}, which
        // lands in m[19]. Bytes 20 to 63 stay zero.
        byte[] cb = c.toByteArray();
        int n = Math.min(cb.length, 20);
        System.arraycopy(cb, cb.length - n, m, 20 - n, n);
        for (int i = 0; i < 16; i++)
            w[i] = ((m[4*i] & 0xff) << 24) | ((m[4*i+1] & 0xff) << 16) |
                ((m[4*i+2] & 0xff) << 8) | (m[4*i+3] & 0xff);
        for (int i = 16; i < 80; i++)
            w[i] = Integer.rotateLeft(w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16], 1);
        int[] h = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
        int a = h[0], b = h[1], cc = h[2], d = h[3], e = h[4];
        for (int i = 0; i < 80; i++) {
            int f, k;
            if (i < 20) { f = (b & cc) | (~b & d); k = 0x5A827999; }
            else if (i < 40) { f = b ^ cc ^ d; k = 0x6ED9EBA1; }
            else if (i < 60) { f = (b & cc) | (b & d) | (cc & d); k = 0x8F1BBCDC; }
            else { f = b ^ cc ^ d; k = 0xCA62C1D6; }
            // int addition wraps mod 2^32, as SHA-1 requires.
            int t = Integer.rotateLeft(a, 5) + f + e + k + w[i];
            e = d; d = cc; cc = Integer.rotateLeft(b, 30); b = a; a = t;
        }
        h[0] += a; h[1] += b; h[2] += cc; h[3] += d; h[4] += e;
        byte[] out = new byte[20];
        for (int i = 0; i < 5; i++) {
            out[4*i] = (byte)(h[i] >>> 24);
            out[4*i+1] = (byte)(h[i] >>> 16);
            out[4*i+2] = (byte)(h[i] >>> 8);
            out[4*i+3] = (byte)h[i];
        }
        return out;
    }
}
