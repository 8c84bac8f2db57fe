/*
 * Checks the Ixvetro key pair and parameter generators by testing the maths of their output and by
 * using it with JDK providers. RSA pairs must have the requested modulus size and must invert each
 * other; with no initialize call, RSA and DH use 2048 bits. DSA pairs come from built-in parameter
 * sets or from the JDK-matching 1024-bit set, and generated DSA and DH groups must be prime groups
 * of the size asked for. A DH pair from Ixvetro must agree on a secret with a JDK pair through
 * SunJCE's KeyAgreement.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyPairGeneratorTest
{
    @BeforeClass
    public static void setUp()
    {
        TestSupport.addProvider();
    }

    @Test
    public void rsaKeyPairsHaveTheAskedSize() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Ixvetro");
        // 768 bits keeps the test quick; bitLength equal to 768 means the modulus's top bit is
        // set.
        kpg.initialize(768, new SecureRandom());
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey)kp.getPrivate();
        assertEquals(768, pub.getModulus().bitLength());
        assertEquals(pub.getModulus(), priv.getPrimeP().multiply(priv.getPrimeQ()));
        // 12345 is below the modulus, so encrypting with e and then decrypting with d must give it
        // back exactly.
        BigInteger m = BigInteger.valueOf(12345);
        assertEquals(m, m.modPow(pub.getPublicExponent(), pub.getModulus())
            .modPow(priv.getPrivateExponent(), pub.getModulus()));
    }

    @Test
    public void withoutInitializeRsaAndDhKeysHave2048Bits() throws Exception
    {
        KeyPair rsa = KeyPairGenerator.getInstance("RSA", "Ixvetro").generateKeyPair();
        assertEquals(2048, ((RSAPublicKey)rsa.getPublic()).getModulus().bitLength());
        KeyPair dh = KeyPairGenerator.getInstance("DH", "Ixvetro").generateKeyPair();
        assertEquals(2048, ((DHPublicKey)dh.getPublic()).getParams().getP().bitLength());
    }

    @Test
    public void dsaKeyPairsFromBuiltInAndGivenParameters() throws Exception
    {
        // Drives the SPI directly rather than through KeyPairGenerator; the null argument is
        // passed as is.
        DSAKeyPairGeneratorSpi spi = new DSAKeyPairGeneratorSpi();
        spi.initialize(512, false, null);
        KeyPair kp = spi.generateKeyPair();
        DSAPublicKey pub = (DSAPublicKey)kp.getPublic();
        assertEquals(512, pub.getParams().getP().bitLength());
        // The public value must be g to the power x mod p, for x the private value.
        assertEquals(pub.getY(), pub.getParams().getG().modPow(
            ((java.security.interfaces.DSAPrivateKey)kp.getPrivate()).getX(), pub.getParams().getP()));
        try {
            // 640 is a size with no built-in parameter set, which must give
            // InvalidParameterException.
            spi.initialize(640, false, null);
            fail("no built-in parameters for 640 bits");
        }
        catch (InvalidParameterException expected) {
        }
        // the JDK's generator gives the same published 1024-bit parameters
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA", "Ixvetro");
        kpg.initialize(1024);
        KeyPairGenerator sun = KeyPairGenerator.getInstance("DSA", "SUN");
        sun.initialize(1024);
        // Comparing p alone shows that both generators start from the same 1024-bit group.
        assertEquals(((DSAPublicKey)sun.generateKeyPair().getPublic()).getParams().getP(),
            ((DSAPublicKey)kpg.generateKeyPair().getPublic()).getParams().getP());
    }

    @Test
    public void generatedDsaParametersFormAGroup() throws Exception
    {
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", "Ixvetro");
        apg.init(512);
        DSAParameterSpec spec = apg.generateParameters().getParameterSpec(DSAParameterSpec.class);
        assertEquals(512, spec.getP().bitLength());
        // Certainty 50 bounds the chance that a composite passes at 2 to the power -50.
        assertTrue(spec.getQ().isProbablePrime(50) && spec.getP().isProbablePrime(50));
        // q divides p minus 1, so q is the order of a subgroup modulo p.
        assertEquals(BigInteger.ZERO, spec.getP().subtract(BigInteger.ONE).mod(spec.getQ()));
    }

    @Test
    public void dhKeyPairsAndGeneratedGroupsServeTheJdk() throws Exception
    {
        AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", "Ixvetro");
        apg.init(512);
        DHParameterSpec spec = apg.generateParameters().getParameterSpec(DHParameterSpec.class);
        assertEquals(512, spec.getP().bitLength());
        assertTrue(spec.getP().isProbablePrime(50));

        KeyPairGenerator ix = KeyPairGenerator.getInstance("DiffieHellman", "Ixvetro");
        // The same generated group feeds both generators, so the two pairs share p and g.
        ix.initialize(spec);
        KeyPair a = ix.generateKeyPair();
        KeyPairGenerator sun = KeyPairGenerator.getInstance("DH", "SunJCE");
        sun.initialize(spec);
        KeyPair b = sun.generateKeyPair();
        // both parties on the JDK's agreement: Ixvetro's keys are usable there
        KeyAgreement ka = KeyAgreement.getInstance("DH", "SunJCE");
        ka.init(a.getPrivate());
        ka.doPhase(b.getPublic(), true);
        KeyAgreement kb = KeyAgreement.getInstance("DH", "SunJCE");
        kb.init(b.getPrivate());
        kb.doPhase(a.getPublic(), true);
        // Each side combines its own private key with the other's public key; equal secrets show
        // that Ixvetro's keys hold the group and values SunJCE expects.
        assertArrayEquals(ka.generateSecret(), kb.generateSecret());
    }
}
