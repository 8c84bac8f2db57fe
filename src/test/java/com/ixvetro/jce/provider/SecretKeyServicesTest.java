/*
 * Checks the provider's Mac, KeyGenerator, SecretKeyFactory and IV parameter services against
 * SunJCE and against fixed key lengths. MACs are computed over the same input on both providers,
 * generated keys are measured in bytes, and factory keys go to specs and back. IV parameters are
 * encoded by one provider and decoded by the other. setUp runs the signature check first, as the
 * gated services need it.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mac, KeyGenerator, SecretKeyFactory and the IV algorithm parameters, behind the signature check.
 */
public class SecretKeyServicesTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.passSignatureCheck();
    }

    @Test
    public void macsGiveTheJdkResult() throws Exception
    {
        for (String alg : new String[] { "HmacMD5", "HmacSHA1" }) {
            SecretKey key = KeyGenerator.getInstance(alg, "Ixvetro").generateKey();
            Mac ix = Mac.getInstance(alg, "Ixvetro");
            ix.init(key);
            // Input is one byte, then 50 bytes from offset 3 of a zeroed array, which are all
            // zero; the same 51 bytes are later given with a fresh 50-byte array.
            ix.update((byte)1);
            ix.update(new byte[100], 3, 50);
            byte[] mac = ix.doFinal();
            Mac sun = Mac.getInstance(alg, "SunJCE");
            // SunJCE gets the raw key bytes in a SecretKeySpec, so only the bytes and the HMAC
            // itself must agree.
            sun.init(new SecretKeySpec(key.getEncoded(), alg));
            sun.update((byte)1);
            sun.update(new byte[100], 3, 50);
            assertArrayEquals(alg, sun.doFinal(), mac);
            // ready again after doFinal, and reset drops what was given
            ix.update(new byte[7]);
            ix.reset();
            ix.update((byte)1);
            ix.update(new byte[50]);
            assertArrayEquals(alg, mac, ix.doFinal());
        }
    }

    @Test
    public void generatedKeysHaveTheAskedLength() throws Exception
    {
        // Each row is the algorithm, the bits asked and the byte length expected. DES at 56 bits
        // still gives 8 bytes with the parity bits, TripleDES at 112 and DESede at 168 both give
        // 24, and RC2 at 40 gives 5.
        Object[][] cases = { { "AES", 128, 16 }, { "Blowfish", 64, 8 }, { "DES", 56, 8 },
            { "DESede", 168, 24 }, { "TripleDES", 112, 24 }, { "RC2", 40, 5 }, { "RC4", 128, 16 },
            { "HmacMD5", 192, 24 } };
        for (Object[] c : cases) {
            KeyGenerator kg = KeyGenerator.getInstance((String)c[0], "Ixvetro");
            kg.init(((Integer)c[1]).intValue());
            assertEquals(c[0] + "", ((Integer)c[2]).intValue(), kg.generateKey().getEncoded().length);
        }
        KeyGenerator des = KeyGenerator.getInstance("DES", "Ixvetro");
        // With no init, the default DES key must come out parity-adjusted.
        assertTrue(DESKeySpec.isParityAdjusted(des.generateKey().getEncoded(), 0));
        KeyGenerator aes = KeyGenerator.getInstance("AES", "Ixvetro");
        // 100 bits is not an AES key size; init accepts it here and the refusal comes from
        // generateKey.
        aes.init(100);
        try {
            aes.generateKey();
            fail("100-bit AES key made");
        }
        catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void secretKeyFactoryTakesAndGivesSpecs() throws Exception
    {
        byte[] bytes = KeyGenerator.getInstance("DESede", "Ixvetro").generateKey().getEncoded();
        SecretKeyFactory f = SecretKeyFactory.getInstance("DESede", "Ixvetro");
        SecretKey key = f.generateSecret(new DESedeKeySpec(bytes));
        assertEquals("DESede", key.getAlgorithm());
        assertArrayEquals(bytes, ((DESedeKeySpec)f.getKeySpec(key, DESedeKeySpec.class)).getKey());
        SecretKeyFactory des = SecretKeyFactory.getInstance("DES", "Ixvetro");
        // DESKeySpec keeps the first 8 of the 24 bytes, so the DES key equals a SecretKeySpec of
        // bytes 0 to 8.
        SecretKey d = des.generateSecret(new DESKeySpec(bytes));
        // assertEquals calls equals on the SecretKeySpec, which compares the algorithm name and
        // the bytes of the provider's key.
        assertEquals(new SecretKeySpec(bytes, 0, 8, "DES"), d);
        assertArrayEquals(d.getEncoded(), ((DESKeySpec)des.getKeySpec(d, DESKeySpec.class)).getKey());
        SecretKey aes = SecretKeyFactory.getInstance("AES", "Ixvetro").generateSecret(
            new SecretKeySpec(new byte[16], "AES"));
        assertEquals(new SecretKeySpec(new byte[16], "AES"), aes);
        assertEquals(aes, SecretKeyFactory.getInstance("AES", "Ixvetro").translateKey(
            new SecretKeySpec(new byte[16], "AES")));
        // equal keys hash alike, whether or not equals has run on them
        assertEquals(aes.hashCode(), SecretKeyFactory.getInstance("AES", "Ixvetro").generateSecret(
            new SecretKeySpec(new byte[16], "AES")).hashCode());
        try {
            // A PKCS#8 spec is meant for private keys and is refused with InvalidKeySpecException.
            f.generateSecret(new PKCS8EncodedKeySpec(bytes));
            fail("PKCS#8 spec accepted for a secret key");
        }
        catch (InvalidKeySpecException expected) {
        }
    }

    @Test
    public void ivParametersEncodeAsTheJdkDoes() throws Exception
    {
        for (String alg : new String[] { "AES", "Blowfish", "DES", "DESede", "RC2" }) {
            // AES has a 16-byte IV, the others 8; the one non-zero byte keeps the IV from being
            // all zeros.
            byte[] iv = new byte[alg.equals("AES") ? 16 : 8];
            iv[1] = 5;
            AlgorithmParameters ix = AlgorithmParameters.getInstance(alg, "Ixvetro");
            // RC2 takes an RC2ParameterSpec with 40 effective key bits, the others a plain
            // IvParameterSpec.
            ix.init(alg.equals("RC2") ? new RC2ParameterSpec(40, iv) : new IvParameterSpec(iv));
            AlgorithmParameters sun = AlgorithmParameters.getInstance(alg, "SunJCE");
            // SunJCE reads Ixvetro's encoding and Ixvetro reads SunJCE's back; the IV must survive
            // and both encodings must be byte for byte equal.
            sun.init(ix.getEncoded());
            AlgorithmParameters back = AlgorithmParameters.getInstance(alg, "Ixvetro");
            back.init(sun.getEncoded());
            assertArrayEquals(alg, iv, back.getParameterSpec(IvParameterSpec.class).getIV());
            assertArrayEquals(alg, sun.getEncoded(), ix.getEncoded());
        }
        AlgorithmParameters rc2 = AlgorithmParameters.getInstance("RC2", "Ixvetro");
        // An encoding from SunJCE with 56 effective bits must read back as 56.
        rc2.init(encodedRc2(56));
        assertEquals(56, rc2.getParameterSpec(RC2ParameterSpec.class).getEffectiveKeyBits());
    }

    private static byte[] encodedRc2(int bits) throws Exception
    {
        // Encodes an RC2 parameter set under SunJCE with the given effective bits and a zero IV.
        AlgorithmParameters sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
        sun.init(new RC2ParameterSpec(bits, new byte[8]));
        return sun.getEncoded();
    }
}
