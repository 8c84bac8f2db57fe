/*
 * Checks the provider's three generators. Two unseeded instances must differ, two seeded alike
 * before the first read must give the same bytes, and a different seed must give other bytes. A
 * second test puts the provider first so new SecureRandom() picks it, then restores the usual
 * registration.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.security.SecureRandom;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecureRandomTest
{
    private static final String[] NAMES = { "MD5PRNG", "SHA1PRNG", "DSAPRNG" };

    @BeforeClass
    public static void setUp()
    {
        TestSupport.addProvider();
    }

    private static byte[] read(SecureRandom r)
    {
        byte[] b = new byte[50];
        r.nextBytes(b);
        return b;
    }

    @Test
    public void unseededGeneratorsDifferAndSeededOnesRepeat() throws Exception
    {
        for (String name : NAMES) {
            // Each instance seeds itself, so two fresh ones must not give the same 50 bytes.
            assertFalse(name, Arrays.equals(read(SecureRandom.getInstance(name, "Ixvetro")),
                read(SecureRandom.getInstance(name, "Ixvetro"))));
            SecureRandom a = SecureRandom.getInstance(name, "Ixvetro");
            SecureRandom b = SecureRandom.getInstance(name, "Ixvetro");
            a.setSeed(new byte[] { 1, 2, 3 });
            b.setSeed(new byte[] { 1, 2, 3 });
            byte[] first = read(a);
            assertArrayEquals(name, first, read(b));
            // A second read from a must move on from the first.
            assertFalse(name, Arrays.equals(first, read(a)));
            SecureRandom c = SecureRandom.getInstance(name, "Ixvetro");
            c.setSeed(new byte[] { 1, 2, 4 });
            assertFalse(name, Arrays.equals(first, read(c)));
        }
    }

    @Test
    public void defaultSecureRandomWithIxvetroFirstDoesNotLoop() throws Exception
    {
        java.security.Security.removeProvider("Ixvetro");
        // At position 1 the provider becomes the default source; the RSA generator of the same
        // provider below then draws on it.
        java.security.Security.insertProviderAt(new Ixvetro(), 1);
        try {
            SecureRandom r = new SecureRandom();
            assertEquals("Ixvetro", r.getProvider().getName());
            read(r);
            // and the provider's own users of the default source work with it
            java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("RSA", "Ixvetro");
            kpg.initialize(512);
            assertNotNull(kpg.generateKeyPair());
        }
        finally {
            // Restored in finally so later tests find the provider registered as setUp left it.
            java.security.Security.removeProvider("Ixvetro");
            TestSupport.addProvider();
        }
    }
}
