/*
 * Checks that the Ixvetro provider's symmetric ciphers give the same ciphertext as SunJCE for AES,
 * DES, DESede, Blowfish, RC2 and RC4, with input fed in uneven pieces so that partial blocks must
 * be buffered across update calls. The class setup must run before any getInstance call that names
 * "Ixvetro", because it registers the provider with its signature gate marked as passed. Further
 * tests cover generated IVs coming back through getParameters, refusal of bad padding and of a
 * missing IV, and wrapped keys that unwrap in both providers.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The symmetric ciphers against the JDK's own provider (Blowfish, RC2 and RC4 included).
 */
public class SymmetricCipherTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.passSignatureCheck();
    }

    /**
     * Gives deterministic bytes (i*7+3, wrapped to a byte, so i=40 gives 283-256=27), which lets a
     * test rebuild the same key, IV or plaintext from n alone.
     */
    private static byte[] data(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte)(i * 7 + 3);
        return b;
    }

    /**
     * Encrypts in pieces of 5, 11 and the rest, then finishes.
     */
    private static byte[] inPieces(Cipher c, byte[] in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The cuts give pieces of [0,5), [5,16) and [16,len), so 37 bytes split as 5, 11 and 21.
        // None ends on an 8- or 16-byte boundary. Callers pass at least 16 bytes.
        int[] cuts = { 0, 5, 16, in.length };
        for (int i = 0; i + 1 < cuts.length; i++) {
            byte[] part = c.update(in, cuts[i], cuts[i + 1] - cuts[i]);
            // Cipher.update returns null when a block cipher has too little input to emit a block,
            // for example the first 5 bytes under DES.
            if (part != null)
                out.write(part);
        }
        // doFinal flushes the buffered tail and adds or strips padding.
        out.write(c.doFinal());
        return out.toByteArray();
    }

    private static void sameAsJdk(String transformation, Key key, java.security.spec.AlgorithmParameterSpec spec,
                                  int length) throws Exception
    {
        byte[] plain = data(length);
        Cipher sun = Cipher.getInstance(transformation, "SunJCE");
        sun.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] expected = sun.doFinal(plain);
        Cipher ix = Cipher.getInstance(transformation, "Ixvetro");
        ix.init(Cipher.ENCRYPT_MODE, key, spec);
        assertArrayEquals(transformation, expected, inPieces(ix, plain));
        // reusable after doFinal
        assertArrayEquals(transformation, expected, ix.doFinal(plain));
        // Decryption reuses the same spec, because CBC must start from the IV that was used to
        // encrypt.
        ix.init(Cipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(transformation, plain, inPieces(ix, expected));
    }

    @Test
    public void ciphersGiveTheJdkCiphertext() throws Exception
    {
        byte[] iv8 = data(8), iv16 = data(16);
        // Key sizes are in bytes: AES-128, single DES and three-key DESede.
        String[][] blockCiphers = { { "AES", "16" }, { "DES", "8" }, { "DESede", "24" },
            { "Blowfish", "16" } };
        for (String[] c : blockCiphers) {
            SecretKey key = new SecretKeySpec(data(Integer.parseInt(c[1])), c[0]);
            IvParameterSpec iv = new IvParameterSpec(c[0].equals("AES") ? iv16 : iv8);
            // 37 bytes is not a multiple of the block, so padding fills the last block. 32 bytes
            // is an exact multiple, so PKCS5 adds a whole extra block. 48 bytes fits both 8- and
            // 16-byte blocks, as NoPadding requires.
            sameAsJdk(c[0] + "/ECB/PKCS5Padding", key, null, 37);
            sameAsJdk(c[0] + "/ECB/NoPadding", key, null, 48);
            sameAsJdk(c[0] + "/CBC/PKCS5Padding", key, iv, 37);
            sameAsJdk(c[0] + "/CBC/PKCS5Padding", key, iv, 32);
            sameAsJdk(c[0] + "/CBC/NoPadding", key, iv, 48);
        }
        // 40 effective key bits with a 128-bit key, so both providers must apply the
        // effective-bits limit in the same way.
        sameAsJdk("RC2/CBC/PKCS5Padding", new SecretKeySpec(data(16), "RC2"), new RC2ParameterSpec(40, iv8), 37);
        sameAsJdk("RC4", new SecretKeySpec(data(16), "RC4"), null, 37);
    }

    @Test
    public void generatedIvComesBackAsParameters() throws Exception
    {
        SecretKey key = new SecretKeySpec(data(16), "AES");
        Cipher ix = Cipher.getInstance("AES/CBC/PKCS5Padding", "Ixvetro");
        // No IV is given, so the provider must make one for CBC.
        ix.init(Cipher.ENCRYPT_MODE, key);
        byte[] ct = ix.doFinal(data(20));
        AlgorithmParameters params = ix.getParameters();
        assertArrayEquals(ix.getIV(), params.getParameterSpec(IvParameterSpec.class).getIV());
        Cipher sun = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        // SunJCE decrypting with the reported IV proves that this IV is the one actually used.
        sun.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ix.getIV()));
        assertArrayEquals(data(20), sun.doFinal(ct));
        // a new init makes a new IV
        byte[] iv = ix.getIV();
        ix.init(Cipher.ENCRYPT_MODE, key);
        assertFalse(Arrays.equals(iv, ix.getIV()));
        // RC4 has no parameters and passes over those given
        Cipher rc4 = Cipher.getInstance("RC4", "Ixvetro");
        // AES parameters are passed to RC4, and its output must match an init with no parameters.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(data(16), "RC4"), params);
        byte[] rc4Ct = rc4.doFinal(data(9));
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(data(16), "RC4"));
        assertArrayEquals(rc4.doFinal(data(9)), rc4Ct);
        Cipher rc2 = Cipher.getInstance("RC2", "Ixvetro");
        rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(data(16), "RC2"), new RC2ParameterSpec(64, data(8)));
        AlgorithmParameters rc2Params = rc2.getParameters();
        // The effective key bits given at init must come back through getParameters.
        assertEquals(64, rc2Params.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits());
        Cipher rc2Back = Cipher.getInstance("RC2", "Ixvetro");
        rc2Back.init(Cipher.DECRYPT_MODE, new SecretKeySpec(data(16), "RC2"), rc2Params);
        assertArrayEquals(data(9), rc2Back.doFinal(rc2.doFinal(data(9))));
    }

    @Test
    public void wrongPaddingAndMissingIvAreRefused() throws Exception
    {
        SecretKey key = new SecretKeySpec(data(8), "DES");
        Cipher ix = Cipher.getInstance("DES/ECB/PKCS5Padding", "Ixvetro");
        ix.init(Cipher.DECRYPT_MODE, key);
        Cipher noPad = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
        noPad.init(Cipher.ENCRYPT_MODE, key);
        try {
            // Decrypting the last block yields data(16)[15] = 15*7+3 = 108. This is above 8, so it
            // is not a valid PKCS5 pad byte.
            ix.doFinal(noPad.doFinal(data(16)));
            fail("bad padding accepted");
        }
        catch (BadPaddingException expected) {
        }
        Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding", "Ixvetro");
        try {
            // CBC decryption has no IV to generate, so init without parameters must throw.
            cbc.init(Cipher.DECRYPT_MODE, key);
            fail("CBC decryption without an IV accepted");
        }
        catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void wrappedKeysUnwrapInTheJdkAndHere() throws Exception
    {
        SecretKey key = new SecretKeySpec(data(24), "DESede");
        for (String t : new String[] { "AES/ECB/PKCS5Padding", "RC4" }) {
            // The first three characters give the key algorithm, "AES" or "RC4".
            Key k = new SecretKeySpec(data(16), t.substring(0, 3));
            Cipher w = Cipher.getInstance(t, "Ixvetro");
            w.init(Cipher.WRAP_MODE, k);
            byte[] wrapped = w.wrap(key);
            for (String p : new String[] { "SunJCE", "Ixvetro" }) {
                Cipher u = Cipher.getInstance(t, p);
                u.init(Cipher.UNWRAP_MODE, k);
                // SecretKeySpec equality compares the algorithm name and the key bytes.
                assertEquals(t + p, key, u.unwrap(wrapped, "DESede", Cipher.SECRET_KEY));
            }
        }
    }
}
