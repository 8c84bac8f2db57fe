/*
 * Checks the Ixvetro KeyFactory and AlgorithmParameters for RSA, DSA and Diffie-Hellman against
 * the JDK providers. setUp makes one 1024-bit key pair per algorithm with the JDK, once for all
 * tests. crossBothWays carries a JDK key through Ixvetro from its X.509 and PKCS#8 encodings,
 * through key specs and through translateKey, and each time the JDK must read Ixvetro's encoding
 * back as a key equal to the original. Further tests cover RSA keys without CRT values, refused
 * specs and encodings, and DSA and DH parameters moving between the two providers.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyFactoryTest
{
    /**
     * JDK-made pairs shared by all tests; the key factories under test only read them.
     */
    private static KeyPair rsa, dsa, dh;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.addProvider();
        rsa = jdkPair("RSA", "SunRsaSign", 1024);
        dsa = jdkPair("DSA", "SUN", 1024);
        dh = jdkPair("DH", "SunJCE", 1024);
    }

    /**
     * Makes a key pair with the named JDK provider at the given size, using that provider's
     * default randomness.
     */
    private static KeyPair jdkPair(String alg, String provider, int size) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
        kpg.initialize(size);
        return kpg.generateKeyPair();
    }

    /**
     * A JDK key made again by Ixvetro from its encoding and from a spec: equal values, equal
     * encoding, and the JDK reads Ixvetro's encoding back.
     */
    private static void crossBothWays(String alg, KeyPair jdk, Class pubSpec, Class privSpec,
                                      String jdkProvider) throws Exception
    {
        KeyFactory ix = KeyFactory.getInstance(alg, "Ixvetro");
        KeyFactory sun = KeyFactory.getInstance(alg, jdkProvider);
        // The JDK's own encodings are the input, so this checks Ixvetro parsing of standard X.509
        // and PKCS#8 forms.
        PublicKey pub = ix.generatePublic(new X509EncodedKeySpec(jdk.getPublic().getEncoded()));
        PrivateKey priv = ix.generatePrivate(new PKCS8EncodedKeySpec(jdk.getPrivate().getEncoded()));
        assertEquals("X.509", pub.getFormat());
        assertEquals("PKCS#8", priv.getFormat());
        // The tests call the DH factory as "DiffieHellman", yet the key must report "DH"; for the
        // other algorithms the expected name is the one asked for.
        assertEquals(alg.equals("DiffieHellman") ? "DH" : alg, pub.getAlgorithm());
        // Equality is judged by the JDK: its factory rebuilds a key from Ixvetro's encoding, and
        // that key must equal the original.
        assertEquals(jdk.getPublic(), sun.generatePublic(new X509EncodedKeySpec(pub.getEncoded())));
        assertEquals(jdk.getPrivate(), sun.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded())));

        // Round trip key to spec to key, with the spec class given by the caller, then re-encoded
        // and compared by the JDK.
        Key fromSpec = ix.generatePublic(ix.getKeySpec(pub, pubSpec));
        assertEquals(jdk.getPublic(), sun.generatePublic(new X509EncodedKeySpec(fromSpec.getEncoded())));
        Key privFromSpec = ix.generatePrivate(ix.getKeySpec(priv, privSpec));
        assertEquals(jdk.getPrivate(), sun.generatePrivate(new PKCS8EncodedKeySpec(privFromSpec.getEncoded())));

        // translateKey turns the JDK key into an Ixvetro key.
        Key translated = ix.translateKey(jdk.getPrivate());
        assertEquals(alg.equals("DiffieHellman") ? "DH" : alg, translated.getAlgorithm());
        // Translating a key that is already Ixvetro's must return that same instance, not a copy.
        assertSame(translated, ix.translateKey(translated));
        assertEquals(jdk.getPrivate(), sun.generatePrivate(new PKCS8EncodedKeySpec(translated.getEncoded())));
    }

    @Test
    public void rsaKeysCrossWithTheJdk() throws Exception
    {
        crossBothWays("RSA", rsa, RSAPublicKeySpec.class, RSAPrivateCrtKeySpec.class, "SunRsaSign");
        // a private key spec without CRT values gives a key without them
        KeyFactory ix = KeyFactory.getInstance("RSA", "Ixvetro");
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey)rsa.getPrivate();
        // Built from modulus and private exponent only, so no primes or CRT exponents are
        // available to the key.
        Key plain = ix.generatePrivate(new RSAPrivateKeySpec(crt.getModulus(), crt.getPrivateExponent()));
        RSAPrivateKeySpec back = ix.getKeySpec(plain, RSAPrivateKeySpec.class);
        assertEquals(crt.getPrivateExponent(), back.getPrivateExponent());
        // The spec returned for such a key must be the plain class, since there are no CRT values
        // to fill the subclass.
        assertFalse(back instanceof RSAPrivateCrtKeySpec);
    }

    @Test
    public void dsaKeysCrossWithTheJdk() throws Exception
    {
        crossBothWays("DSA", dsa, DSAPublicKeySpec.class, DSAPrivateKeySpec.class, "SUN");
    }

    @Test
    public void dhKeysCrossWithTheJdk() throws Exception
    {
        crossBothWays("DiffieHellman", dh, DHPublicKeySpec.class, DHPrivateKeySpec.class, "SunJCE");
    }

    @Test
    public void unsupportedSpecsAndBrokenEncodingsAreRefused() throws Exception
    {
        KeyFactory ix = KeyFactory.getInstance("RSA", "Ixvetro");
        try {
            // These five bytes are not a valid public key encoding and must be refused with
            // InvalidKeySpecException, not another exception.
            ix.generatePublic(new X509EncodedKeySpec(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x00 }));
            fail("broken encoding accepted");
        }
        catch (InvalidKeySpecException expected) {
        }
        try {
            // The RSA factory is handed a DH private key and asked for its PKCS#8 spec, which must
            // fail with InvalidKeySpecException.
            ix.getKeySpec(dh.getPrivate(), PKCS8EncodedKeySpec.class);
            fail("DH keys have no encoded spec here");
        }
        catch (InvalidKeySpecException expected) {
        }
    }

    @Test
    public void dsaAndDhParametersFromSpecAndEncoding() throws Exception
    {
        java.security.interfaces.DSAParams p = ((java.security.interfaces.DSAKey)dsa.getPublic()).getParams();
        DSAParameterSpec dsaSpec = new DSAParameterSpec(p.getP(), p.getQ(), p.getG());
        AlgorithmParameters ix = AlgorithmParameters.getInstance("DSA", "Ixvetro");
        ix.init(dsaSpec);
        AlgorithmParameters sun = AlgorithmParameters.getInstance("DSA", "SUN");
        sun.init(dsaSpec);
        // Ixvetro's "ASN.1" encoding must match SUN's default encoding byte for byte.
        assertArrayEquals(sun.getEncoded(), ix.getEncoded("ASN.1"));
        AlgorithmParameters back = AlgorithmParameters.getInstance("DSA", "Ixvetro");
        // The reverse direction: Ixvetro decodes SUN's bytes, checked by comparing p.
        back.init(sun.getEncoded(), "ASN.1");
        assertEquals(dsaSpec.getP(), back.getParameterSpec(DSAParameterSpec.class).getP());

        DHParameterSpec dhSpec = ((DHPublicKey)dh.getPublic()).getParams();
        AlgorithmParameters dhIx = AlgorithmParameters.getInstance("DH", "Ixvetro");
        // Rebuilt from p and g alone, so any private-value length in the JDK key's spec is left at
        // zero.
        dhIx.init(new DHParameterSpec(dhSpec.getP(), dhSpec.getG()));
        AlgorithmParameters dhSun = AlgorithmParameters.getInstance("DH", "SunJCE");
        // SunJCE decodes Ixvetro's default DH encoding; p must come through unchanged.
        dhSun.init(dhIx.getEncoded());
        assertEquals(dhSpec.getP(), dhSun.getParameterSpec(DHParameterSpec.class).getP());
        // Requested under the name "DiffieHellman" to check that it also leads to the DH
        // parameters.
        AlgorithmParameters dhBack = AlgorithmParameters.getInstance("DiffieHellman", "Ixvetro");
        dhBack.init(dhSun.getEncoded());
        assertEquals(dhSpec.getG(), dhBack.getParameterSpec(DHParameterSpec.class).getG());
    }
}
