package com.ixvetro.crypto;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A source of random bits. Subclasses give seed and randomBytes.
 */
public abstract class RandomBitsSource
{
    private static RandomBitsSource defaultSource;

    /**
     * The shared source used where a caller gives none: SHA-1 based, seeded from the platform.
     */
    public static synchronized RandomBitsSource getDefault()
    {
        // Created on first use and shared by every caller afterwards; the lock makes sure only one
        // instance is ever made.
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
        // Takes 20 bytes of entropy per call.
        seed(source.generateBytes(new byte[20]));
    }

    /**
     * This source seen as a SecureRandom, for the engines that take one.
     */
    SecureRandom toSecureRandom()
    {
        final RandomBitsSource source = this;
        // setSeed and nextBytes go to this source. generateSeed bypasses it and reads fresh
        // entropy.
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
