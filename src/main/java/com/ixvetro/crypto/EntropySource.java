package com.ixvetro.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * Seed material from the platform. It asks the JDK's own SUN provider by name, so it never reaches
 * a generator of the Ixvetro provider, which would seed itself from here.
 */
public class EntropySource
{
    private static SecureRandom platform;

    /**
     * Creates one shared generator on first use; synchronized so concurrent first callers never
     * build two. Fails with IllegalStateException when the SUN provider or its DRBG is absent.
     */
    private static synchronized SecureRandom platform()
    {
        if (platform == null) {
            try {
                platform = SecureRandom.getInstance("DRBG", "SUN");
            }
            catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No platform entropy: " + e.getMessage());
            }
            catch (NoSuchProviderException e) {
                throw new IllegalStateException("No platform entropy: " + e.getMessage());
            }
        }
        return platform;
    }

    /**
     * Fills the array with seed bytes and returns it.
     */
    public byte[] generateBytes(byte[] bytes)
    {
        SecureRandom r = platform();
        // All callers share one generator, and the lock lets only one draw from it at a time.
        synchronized (r) {
            r.nextBytes(bytes);
        }
        return bytes;
    }
}
