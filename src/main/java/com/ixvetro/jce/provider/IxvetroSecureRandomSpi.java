package com.ixvetro.jce.provider;

import com.ixvetro.crypto.EntropySource;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.SecureRandomSpi;

/**
 * Base of the SecureRandom engines: each one hands the toolkit's random source it is built on.
 */
public class IxvetroSecureRandomSpi extends SecureRandomSpi
{
    private RandomBitsSource source;

    /**
     * Subclasses pick the source; seeding and nextBytes both go to it.
     */
    IxvetroSecureRandomSpi(RandomBitsSource source)
    {
        this.source = source;
    }

    protected void engineSetSeed(byte[] seed)
    {
        source.seed(seed);
    }

    protected void engineNextBytes(byte[] bytes)
    {
        source.randomBytes(bytes);
    }

    protected byte[] engineGenerateSeed(int numBytes)
    {
        // Seed bytes come from a new EntropySource, not from the stream that serves nextBytes.
        return new EntropySource().generateBytes(new byte[numBytes]);
    }
}
