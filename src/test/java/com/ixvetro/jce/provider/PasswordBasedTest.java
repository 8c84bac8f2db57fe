/*
 * Checks the provider's password-based ciphers by encrypting under Ixvetro and decrypting under
 * SunJCE or Bouncy Castle, then the reverse. Both sides use one fixed salt, iteration count and
 * password, so the derived keys match. The static cipher helper turns a password into a key
 * through the named provider's SecretKeyFactory and initialises that provider's Cipher with the
 * shared parameters; run adds a single doFinal. Key wrapping, a wrong password and a missing salt
 * are tried as well. The PKCS8 key store is shown to write a bare EncryptedPrivateKeyInfo that
 * SunJCE can decrypt. setUp must run first: it passes the signature check and registers Bouncy
 * Castle.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The password-based ciphers, crossed with the JDK or Bouncy Castle, and the PKCS8 key store,
 * behind the signature check.
 */
public class PasswordBasedTest
{
    /**
     * One 8-byte salt and 1000 iterations serve every cipher on both sides; a ciphertext only
     * crosses providers when both derive the key and IV from the same salt and count.
     */
    private static final PBEParameterSpec PARAMS =
        new PBEParameterSpec(new byte[] { 9, 8, 7, 6, 5, 4, 3, 2 }, 1000);
    /**
     * Its length is not a multiple of 8 or 16, so the block schemes must pad the last block.
     */
    private static final byte[] PLAIN = "text under a password, 35 bytes...".getBytes();

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Gated services such as Cipher and SecretKeyFactory are refused unless this check has
        // passed first.
        TestSupport.passSignatureCheck();
        // Bouncy Castle registers under the name "BC", which the table below asks for.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * The key carries only the password; the salt and iteration count reach the cipher through
     * PARAMS at init, so the same password gives the same key on every provider.
     */
    private static Cipher cipher(String alg, String provider, int mode, String password)
        throws Exception
    {
        SecretKey key = SecretKeyFactory.getInstance(alg, provider)
            .generateSecret(new PBEKeySpec(password.toCharArray()));
        Cipher c = Cipher.getInstance(alg, provider);
        c.init(mode, key, PARAMS);
        return c;
    }

    private static byte[] run(String alg, String provider, int mode, String password, byte[] in)
        throws Exception
    {
        return cipher(alg, provider, mode, password).doFinal(in);
    }

    @Test
    public void schemesTheJdkOrBouncyCastleHaveCrossWithThem() throws Exception
    {
        // provider, Ixvetro's name, the provider's name if another
        String[][] names = { { "SunJCE", "PBEWithMD5AndDES" },
            { "SunJCE", "PBEWithSHAAnd3-KeyTripleDES-CBC", "PBEWithSHA1AndDESede" },
            { "SunJCE", "PBEWithSHAAnd40BitRC2-CBC", "PBEWithSHA1AndRC2_40" },
            { "SunJCE", "PBEWithSHAAnd128BitRC2-CBC", "PBEWithSHA1AndRC2_128" },
            { "SunJCE", "PBEWithSHAAnd40BitRC4", "PBEWithSHA1AndRC4_40" },
            { "SunJCE", "PBEWithSHAAnd128BitRC4", "PBEWithSHA1AndRC4_128" },
            { "BC", "PBEWithMD2AndDES" }, { "BC", "PBEWithMD5AndRC2" }, { "BC", "PBEWithSHA1AndDES" },
            { "BC", "PBEWithSHA1AndRC2" }, { "BC", "PBEWithSHAAnd2-KeyTripleDES-CBC" } };
        // A two-element row reuses Ixvetro's name for the other provider, since n[n.length - 1] is
        // then n[1]; e.g. { "BC", "PBEWithMD2AndDES" } runs that one name at both.
        for (String[] n : names) {
            String other = n[n.length - 1];
            // Each direction is checked: Ixvetro's ciphertext must decrypt under the other
            // provider, then the other's ciphertext under Ixvetro.
            byte[] ct = run(n[1], "Ixvetro", Cipher.ENCRYPT_MODE, "secret", PLAIN);
            assertArrayEquals(n[1], PLAIN, run(other, n[0], Cipher.DECRYPT_MODE, "secret", ct));
            byte[] otherCt = run(other, n[0], Cipher.ENCRYPT_MODE, "secret", PLAIN);
            assertArrayEquals(n[1], PLAIN, run(n[1], "Ixvetro", Cipher.DECRYPT_MODE, "secret", otherCt));
        }
    }

    @Test
    public void wrappedKeysCrossWithTheJdk() throws Exception
    {
        String ix = "PBEWithSHAAnd3-KeyTripleDES-CBC", sun = "PBEWithSHA1AndDESede";
        // The first 16 bytes of PLAIN serve as the AES key to wrap.
        SecretKey key = new SecretKeySpec(PLAIN, 0, 16, "AES");
        byte[] wrapped = cipher(ix, "Ixvetro", Cipher.WRAP_MODE, "secret").wrap(key);
        // assertEquals calls equals on the SecretKeySpec, which compares the algorithm name and
        // the key bytes of the unwrapped key.
        assertEquals(key, cipher(sun, "SunJCE", Cipher.UNWRAP_MODE, "secret")
            .unwrap(wrapped, "AES", Cipher.SECRET_KEY));
        wrapped = cipher(sun, "SunJCE", Cipher.WRAP_MODE, "secret").wrap(key);
        assertEquals(key, cipher(ix, "Ixvetro", Cipher.UNWRAP_MODE, "secret")
            .unwrap(wrapped, "AES", Cipher.SECRET_KEY));
    }

    @Test
    public void pbeWithMD2AndRC2RoundTripsAndRefusesAWrongPassword() throws Exception
    {
        String n = "PBEWithMD2AndRC2";
        byte[] ct = run(n, "Ixvetro", Cipher.ENCRYPT_MODE, "secret", PLAIN);
        // Only the first PLAIN.length bytes are compared: the encryption must have changed the
        // text itself, not just appended padding.
        assertFalse(Arrays.equals(PLAIN, Arrays.copyOf(ct, PLAIN.length)));
        assertArrayEquals(PLAIN, run(n, "Ixvetro", Cipher.DECRYPT_MODE, "secret", ct));
        // A wrong password can either fail the padding check or decrypt to other bytes; a caught
        // BadPaddingException leaves null, and Arrays.equals with null is false, so both outcomes
        // pass the assert.
        byte[] wrong;
        try {
            wrong = run(n, "Ixvetro", Cipher.DECRYPT_MODE, "secreT", ct);
        }
        catch (BadPaddingException expected) {
            wrong = null;
        }
        assertFalse(Arrays.equals(PLAIN, wrong));
        // a PBE cipher takes only this provider's PBE keys, and needs a salt
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES", "Ixvetro")
            .generateSecret(new PBEKeySpec("secret".toCharArray()));
        try {
            // Init with the key alone gives no salt or count to derive from, and the provider
            // refuses with InvalidKeyException.
            Cipher.getInstance("PBEWithMD5AndDES", "Ixvetro").init(Cipher.ENCRYPT_MODE, key);
            fail("no salt and iteration count, yet initialised");
        }
        catch (java.security.InvalidKeyException expected) {
        }
    }

    @Test
    public void pkcs8KeyStoreHoldsOneEncryptedKey() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Ixvetro");
        kpg.initialize(512);
        PrivateKey key = kpg.generateKeyPair().getPrivate();
        KeyStore ks = KeyStore.getInstance("PKCS8", "Ixvetro");
        // Loading a null stream makes an empty store, which the JCA requires before any entry is
        // set.
        ks.load(null, null);
        assertEquals(0, ks.size());
        // the JCA asks for a chain with a private key; this store keeps only the key
        java.security.cert.Certificate[] chain = { java.security.cert.CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(CertificateFactoryTest.resource("ca.der"))) };
        ks.setKeyEntry("mine", key, "pw".toCharArray(), chain);
        assertEquals(1, ks.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "pw".toCharArray());

        KeyStore loaded = KeyStore.getInstance("PKCS8", "Ixvetro");
        loaded.load(new ByteArrayInputStream(out.toByteArray()), "pw".toCharArray());
        assertEquals(1, loaded.size());
        // The entry was set as "mine" but reads back as "Key": the stored form holds no alias, so
        // the loaded store names its one entry this way.
        assertArrayEquals(key.getEncoded(), loaded.getKey("Key", "pw".toCharArray()).getEncoded());
        try {
            loaded.getKey("Key", "wrong".toCharArray());
            fail("wrong password accepted");
        }
        catch (UnrecoverableKeyException expected) {
        }

        // The whole stored output parses as one EncryptedPrivateKeyInfo, so SunJCE can decrypt it
        // with the same password using the algorithm name and parameters it carries, giving back
        // the PKCS#8 encoding of the generated key.
        EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(out.toByteArray());
        SecretKey pbe = SecretKeyFactory.getInstance(epki.getAlgName(), "SunJCE")
            .generateSecret(new PBEKeySpec("pw".toCharArray()));
        Cipher c = Cipher.getInstance(epki.getAlgName(), "SunJCE");
        c.init(Cipher.DECRYPT_MODE, pbe, epki.getAlgParameters());
        PKCS8EncodedKeySpec spec = epki.getKeySpec(c);
        assertArrayEquals(key.getEncoded(), spec.getEncoded());
    }
}
