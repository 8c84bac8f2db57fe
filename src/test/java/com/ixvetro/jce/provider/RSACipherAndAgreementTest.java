/*
 * Crosses the provider's RSA cipher and Diffie-Hellman agreement with the JDK: each message is
 * encrypted by one side and decrypted by the other, and an agreed secret must match byte for byte.
 * One 1024-bit RSA key pair from SunRsaSign, made in setUp before any test, serves every case, so
 * each ciphertext and raw result is 128 bytes. The helper run gets a Cipher from the named
 * provider, inits it and makes a single doFinal. Padding failures, raw no-padding results, key
 * wrapping and an agreement over a group taken from Ixvetro's generator are tested apart.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RSA encryption and Diffie-Hellman key agreement against the JDK, behind the signature check.
 */
public class RSACipherAndAgreementTest
{
    private static KeyPair rsa;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The Ixvetro ciphers used below are gated and refused unless this check has passed.
        TestSupport.passSignatureCheck();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        // 1024 bits gives a 128-byte modulus, the length the asserts below expect of every
        // ciphertext and raw result.
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
    }

    private static byte[] run(String t, String provider, int mode, Key key, byte[] in) throws Exception
    {
        Cipher c = Cipher.getInstance(t, provider);
        c.init(mode, key);
        return c.doFinal(in);
    }

    @Test
    public void paddedRsaCrossesWithTheJdk() throws Exception
    {
        byte[] msg = "a short secret".getBytes("US-ASCII");
        for (String t : new String[] { "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPPadding" }) {
            // Ixvetro's plain OAEPPadding is paired with SunJCE's SHA-1 and MGF1 OAEP, so both
            // must pad alike for the round trips to succeed.
            String sunT = t.endsWith("OAEPPadding") ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : t;
            byte[] ct = run(t, "Ixvetro", Cipher.ENCRYPT_MODE, rsa.getPublic(), msg);
            assertEquals(128, ct.length);
            assertArrayEquals(t, msg, run(sunT, "SunJCE", Cipher.DECRYPT_MODE, rsa.getPrivate(), ct));
            byte[] sunCt = run(sunT, "SunJCE", Cipher.ENCRYPT_MODE, rsa.getPublic(), msg);
            assertArrayEquals(t, msg, run(t, "Ixvetro", Cipher.DECRYPT_MODE, rsa.getPrivate(), sunCt));
        }
        // PKCS#1 with the private key encrypting, as the JDK allows
        byte[] ct = run("RSA/ECB/PKCS1Padding", "Ixvetro", Cipher.ENCRYPT_MODE, rsa.getPrivate(), msg);
        assertArrayEquals(msg, run("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, rsa.getPublic(), ct));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        // The output size ignores the input length: 1 byte in still gives 128 bytes out, that is
        // 1024 bits.
        assertEquals(1024, c.getOutputSize(1) * 8);
        // with no padding named, PKCS#1 as in the JDK
        assertArrayEquals(msg, run("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.DECRYPT_MODE, rsa.getPrivate(),
            run("RSA", "Ixvetro", Cipher.ENCRYPT_MODE, rsa.getPublic(), msg)));
    }

    @Test
    public void shortOrBadCiphertextDecryptsOrFailsAsPadding() throws Exception
    {
        byte[] msg = "a short secret".getBytes("US-ASCII");
        byte[] ct;
        // SunJCE's ciphertext is drawn again until its first byte is zero, which random padding
        // gives only now and then. That way a 127-byte form of the same value can be fed below.
        do
            ct = run("RSA/ECB/PKCS1Padding", "SunJCE", Cipher.ENCRYPT_MODE, rsa.getPublic(), msg);
        while (ct[0] != 0);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        // 1 decrypts to 1, which has no PKCS#1 padding
        byte[] one = new byte[128];
        // This block is the number 1, and 1 raised to any exponent mod n is 1, so the decrypted
        // block is 127 zero bytes and a 1, with no valid padding.
        one[127] = 1;
        try {
            c.doFinal(one);
            fail("unpadded block accepted");
        }
        catch (BadPaddingException expected) {
        }
        // the cipher goes on, here with the leading zero byte left off
        assertArrayEquals(msg, c.doFinal(Arrays.copyOfRange(ct, 1, ct.length)));
    }

    @Test
    public void noPaddingGivesTheRawRsaResult() throws Exception
    {
        RSAPublicKey pub = (RSAPublicKey)rsa.getPublic();
        BigInteger m = new BigInteger("123456789abcdef", 16);
        byte[] ct = run("RSA/ECB/NoPadding", "Ixvetro", Cipher.ENCRYPT_MODE, pub, m.toByteArray());
        // Without padding the ciphertext is the textbook result m^e mod n, read as an unsigned
        // number.
        assertEquals(m.modPow(pub.getPublicExponent(), pub.getModulus()), new BigInteger(1, ct));
        byte[] back = run("RSA/ECB/NoPadding", "Ixvetro", Cipher.DECRYPT_MODE, rsa.getPrivate(), ct);
        // Decryption returns the full 128-byte block with leading zeros rather than m's own byte
        // length, so the value is compared as a BigInteger.
        assertEquals(128, back.length);
        assertEquals(m, new BigInteger(1, back));
    }

    @Test
    public void wrappedAesKeyUnwrapsToAnEqualKey() throws Exception
    {
        SecretKey aes = new SecretKeySpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 }, "AES");
        Cipher w = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        w.init(Cipher.WRAP_MODE, rsa.getPublic());
        byte[] wrapped = w.wrap(aes);
        Cipher u = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Ixvetro");
        u.init(Cipher.UNWRAP_MODE, rsa.getPrivate());
        Key back = u.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        // The wrapped key unwraps to an equal key under Ixvetro and also under SunJCE, so both
        // read the same wrapped form.
        assertEquals(aes, back);
        Cipher sun = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        sun.init(Cipher.UNWRAP_MODE, rsa.getPrivate());
        assertEquals(aes, sun.unwrap(wrapped, "AES", Cipher.SECRET_KEY));
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding", "Ixvetro");
        raw.init(Cipher.WRAP_MODE, rsa.getPublic());
        try {
            // Wrapping with NoPadding is refused with InvalidKeyException.
            raw.wrap(aes);
            fail("key wrapped without padding");
        }
        catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void diffieHellmanAgreesWithTheJdk() throws Exception
    {
        // The Ixvetro generator is not initialised, so it uses its own default group; that group's
        // parameters are handed to SunJCE so both key pairs share p and g.
        KeyPairGenerator ixGen = KeyPairGenerator.getInstance("DH", "Ixvetro");
        KeyPair ix = ixGen.generateKeyPair();
        DHParameterSpec group = ((javax.crypto.interfaces.DHPublicKey)ix.getPublic()).getParams();
        KeyPairGenerator sunGen = KeyPairGenerator.getInstance("DH", "SunJCE");
        sunGen.initialize(group);
        KeyPair sun = sunGen.generateKeyPair();

        KeyAgreement a = KeyAgreement.getInstance("DiffieHellman", "Ixvetro");
        a.init(ix.getPrivate());
        a.doPhase(sun.getPublic(), true);
        // Ixvetro is asked for "DiffieHellman" and SunJCE for "DH"; each side combines its private
        // key with the other's public key.
        KeyAgreement b = KeyAgreement.getInstance("DH", "SunJCE");
        b.init(sun.getPrivate());
        b.doPhase(ix.getPublic(), true);
        byte[] secret = b.generateSecret();
        assertArrayEquals(secret, a.generateSecret());

        // The agreement is set up again with the same keys, since generateSecret resets it.
        a.init(ix.getPrivate());
        a.doPhase(sun.getPublic(), true);
        SecretKey des = a.generateSecret("DES");
        assertEquals("DES", des.getAlgorithm());
        // The DES key is cut from the front of the shared secret: its 8 bytes equal the secret's
        // first 8.
        assertArrayEquals(java.util.Arrays.copyOf(secret, 8), des.getEncoded());
        try {
            // The DES secret above reset the agreement, so asking again without a doPhase must
            // throw IllegalStateException.
            a.generateSecret();
            fail("a secret without a phase");
        }
        catch (IllegalStateException expected) {
        }
    }
}
