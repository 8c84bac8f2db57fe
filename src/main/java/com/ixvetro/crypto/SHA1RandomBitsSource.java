package com.ixvetro.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

/**
 * A random source that hashes its state with SHA-1. Built with true it seeds itself from the
 * platform at once; built with false it does so at the first read unless a seed was given
 * before, in which case its output follows from that seed alone.
 */
public class SHA1RandomBitsSource extends RandomBitsSource
{
    private DigestRandomGenerator generator;
    private boolean seeded;

    public SHA1RandomBitsSource(boolean seedNow)
    {
        this(new SHA1Digest(), seedNow);
    }

    /**
     * Package-visible so that a digest other than SHA-1 can be supplied.
     */
    SHA1RandomBitsSource(Digest digest, boolean seedNow)
    {
        generator = new DigestRandomGenerator(digest);
        if (seedNow)
            seed(new EntropySource());
    }

    public synchronized void seed(byte[] seedBits)
    {
        generator.addSeedMaterial(seedBits);
        // Once any seed has been given, randomBytes never adds platform entropy on its own.
        seeded = true;
    }

    public synchronized byte[] randomBytes(byte[] result)
    {
        // Both methods are synchronized, so concurrent first reads seed only once.
        if (!seeded)
            seed(new EntropySource());
        generator.nextBytes(result);
        return result;
    }
}
