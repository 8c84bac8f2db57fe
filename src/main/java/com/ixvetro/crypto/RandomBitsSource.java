package com.ixvetro.crypto;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A source of random bits. Subclasses give seed and randomBytes; the rest is built on them.
 */
public abstract class RandomBitsSource
{
    private static RandomBitsSource defaultSource;

    /**
     * The shared source used where a caller gives none: SHA-1 based, seeded from the platform.
     */
    public static synchronized RandomBitsSource getDefault()
    {
        if (defaultSource == null)
            defaultSource = new SHA1RandomBitsSource(true);
        return defaultSource;
    }

    /**
     * Mixes the bytes into the state of the source.
     */
    public abstract void seed(byte[] seedBits);

    /**
     * Fills the array with random bytes and returns it.
     */
    public abstract byte[] randomBytes(byte[] result);

    public void seed(EntropySource source)
    {
        seed(source.generateBytes(new byte[20]));
    }

    /**
     * Returns n random bits (n at most 32) in the low bits of an int.
     */
    public int next(int n)
    {
        byte[] bits = randomBytes(new byte[(n + 7) / 8]);
        int result = 0;
        for (int i = 0; i < bits.length; i++)
            result = (result << 8) + (bits[i] & 0xff);
        return result >>> (bits.length * 8 - n);
    }

    public byte randomByte()
    {
        return randomBytes(new byte[1])[0];
    }

    public void clear()
    {
    }

    /**
     * This source seen as a SecureRandom, for the engines that take one.
     */
    SecureRandom toSecureRandom()
    {
        final RandomBitsSource source = this;
        return new SecureRandom(new SecureRandomSpi() {
            protected void engineSetSeed(byte[] seed) { source.seed(seed); }
            protected void engineNextBytes(byte[] bytes) { source.randomBytes(bytes); }
            protected byte[] engineGenerateSeed(int n)
            {
                return new EntropySource().generateBytes(new byte[n]);
            }
        }, null) { };
    }
}
