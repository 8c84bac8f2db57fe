package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * legacy.p12 was written by keytool with -J-Dkeystore.pkcs12.legacy (password "changeit"): key
 * entries "ca" (a self-signed CA, 1024-bit RSA) and "leaf" (1024-bit RSA, its certificate signed
 * by the CA with -gencert and imported as a reply, so its chain has two certificates).
 */
public class PKCS12KeyStoreTest
{
    private static final char[] PW = "changeit".toCharArray();
    private static byte[] legacy;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.addProvider();
        // Read once and shared by every test here, so a test that alters it must work on a copy.
        legacy = PKCS12KeyStoreTest.class.getResourceAsStream("legacy.p12").readAllBytes();
    }

    private static KeyStore load(String provider, byte[] p12, char[] password) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12", provider);
        ks.load(new ByteArrayInputStream(p12), password);
        return ks;
    }

    /**
     * Key passwords are taken to be PW on both sides. Keys are compared by encoding, and chains
     * certificate by certificate.
     */
    private static void assertSameEntry(KeyStore expected, String alias, KeyStore actual,
                                        String actualAlias) throws Exception
    {
        assertTrue(actual.isKeyEntry(actualAlias));
        assertArrayEquals(expected.getKey(alias, PW).getEncoded(),
            actual.getKey(actualAlias, PW).getEncoded());
        assertArrayEquals(expected.getCertificateChain(alias),
            actual.getCertificateChain(actualAlias));
    }

    @Test
    public void crossesWithTheJdkStore() throws Exception
    {
        KeyStore jdk = load("SUN", legacy, PW);
        KeyStore ks = load("Ixvetro", legacy, PW);
        assertEquals(2, ks.size());
        assertSameEntry(jdk, "leaf", ks, "leaf");
        assertSameEntry(jdk, "ca", ks, "ca");
        assertEquals(2, ks.getCertificateChain("leaf").length);
        // The leaf's own certificate maps back to "leaf", even though the same bytes are not held
        // in this store's objects.
        assertEquals("leaf", ks.getCertificateAlias(jdk.getCertificate("leaf")));

        // A key set with its chain and a loaded one are stored; the deleted one is gone.
        ks.setKeyEntry("copy", jdk.getKey("leaf", PW), PW, jdk.getCertificateChain("leaf"));
        // After this delete and the copy added above, the store holds "leaf" and "copy", so two
        // entries come back.
        ks.deleteEntry("ca");
        assertFalse(ks.containsAlias("ca"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, PW);
        // Reading the written file with the JDK's store shows the output is in a form the JDK
        // accepts.
        KeyStore back = load("SUN", out.toByteArray(), PW);
        assertEquals(2, back.size());
        assertSameEntry(jdk, "leaf", back, "leaf");
        assertSameEntry(jdk, "leaf", back, "copy");
        assertSameEntry(jdk, "leaf", load("Ixvetro", out.toByteArray(), PW), "copy");

        try {
            load("Ixvetro", legacy, "wrong".toCharArray());
            fail("A wrong password was accepted");
        }
        catch (IOException e) {
            // A wrong store password surfaces as an IOException whose cause is an
            // UnrecoverableKeyException.
            assertTrue(e.getCause() instanceof UnrecoverableKeyException);
        }
        try {
            ks.getKey("leaf", "wrong".toCharArray());
            fail("A wrong key password was accepted");
        }
        catch (UnrecoverableKeyException e) {
            // expected
        }
    }

    @Test
    public void aTamperedMacIsRefused() throws Exception
    {
        // Cloned so the shared bytes stay intact for the other tests.
        byte[] tampered = legacy.clone();
        // the MAC value's last byte, followed only by the encoded salt (22 bytes) and count (5)
        tampered[tampered.length - 28] ^= 1;
        try {
            load("Ixvetro", tampered, PW);
            fail("A tampered store was accepted");
        }
        catch (IOException e) {
            assertTrue(e.getCause() instanceof UnrecoverableKeyException);
        }
    }
}
