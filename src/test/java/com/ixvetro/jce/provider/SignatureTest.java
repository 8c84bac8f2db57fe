/*
 * Crosses the provider's RSA and DSA signatures with the JDK and verifies certificates and a CRL
 * under their issuers. setUp makes four 1024-bit key pairs, an RSA and a DSA pair from each side.
 * crossCheck signs with one side and verifies with the other in both directions, then shows that a
 * changed message or signature is refused. Ixvetro is asked by its own aliases, such as "RSA" for
 * SHA1withRSA, while the JDK side uses the standard names.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureTest
{
    /**
     * Made once in setUp and shared by all tests; no test changes them.
     */
    private static KeyPair rsaIx, rsaSun, dsaIx, dsaSun;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.addProvider();
        rsaIx = pair("RSA", "Ixvetro");
        rsaSun = pair("RSA", "SunRsaSign");
        dsaIx = pair("DSA", "Ixvetro");
        dsaSun = pair("DSA", "SUN");
    }

    private static KeyPair pair(String alg, String provider) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg, provider);
        kpg.initialize(1024);
        return kpg.generateKeyPair();
    }

    private static byte[] sign(String alg, String provider, PrivateKey key, byte[] msg) throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initSign(key);
        s.update(msg);
        return s.sign();
    }

    private static boolean verify(String alg, String provider, PublicKey key, byte[] msg, byte[] sig)
        throws Exception
    {
        Signature s = Signature.getInstance(alg, provider);
        s.initVerify(key);
        // Verifying uses the offset-and-length update, signing the whole-array one.
        s.update(msg, 0, msg.length);
        return s.verify(sig);
    }

    /**
     * Ixvetro's keys and signatures against the JDK's, both ways; a changed message or signature
     * fails.
     */
    private static void crossCheck(String alg, String ixAlias, String sunProvider, KeyPair ix, KeyPair sun)
        throws Exception
    {
        byte[] msg = "the message to sign".getBytes("US-ASCII");
        byte[] sig = sign(ixAlias, "Ixvetro", ix.getPrivate(), msg);
        assertTrue(alg, verify(alg, sunProvider, ix.getPublic(), msg, sig));
        assertTrue(alg, verify(ixAlias, "Ixvetro", ix.getPublic(), msg, sig));
        byte[] sunSig = sign(alg, sunProvider, sun.getPrivate(), msg);
        assertTrue(alg, verify(ixAlias, "Ixvetro", sun.getPublic(), msg, sunSig));
        // One changed character in the message must make a good signature fail.
        assertFalse(alg, verify(ixAlias, "Ixvetro", sun.getPublic(), "the message to sigN".getBytes("US-ASCII"), sunSig));
        // Flips the low bit of the middle byte. A DSA signature may then no longer parse and throw
        // SignatureException, which counts as a refusal just like a false result.
        sunSig[sunSig.length / 2] ^= 1;
        boolean accepted;
        try {
            accepted = verify(ixAlias, "Ixvetro", sun.getPublic(), msg, sunSig);
        }
        catch (SignatureException malformed) {
            accepted = false;
        }
        assertFalse(alg, accepted);
    }

    @Test
    public void rsaSignaturesCrossWithTheJdk() throws Exception
    {
        // Ixvetro's aliases: "RSA" names SHA1withRSA and "RSA/MD5" names MD5withRSA, while
        // MD2withRSA keeps its standard name.
        crossCheck("SHA1withRSA", "RSA", "SunRsaSign", rsaIx, rsaSun);
        crossCheck("MD5withRSA", "RSA/MD5", "SunRsaSign", rsaIx, rsaSun);
        crossCheck("MD2withRSA", "MD2withRSA", "SunRsaSign", rsaIx, rsaSun);
    }

    @Test
    public void dsaSignaturesCrossWithTheJdk() throws Exception
    {
        crossCheck("SHA1withDSA", "DSA", "SUN", dsaIx, dsaSun);
    }

    @Test
    public void aSignerIsReusableAndRefusesTheWrongKey() throws Exception
    {
        Signature s = Signature.getInstance("SHA1withRSA", "Ixvetro");
        // Signing the one byte 1 twice must give the same bytes, so sign leaves the signer ready
        // again and the random source does not change these RSA signatures.
        s.initSign(rsaIx.getPrivate(), new java.security.SecureRandom());
        s.update((byte)1);
        byte[] first = s.sign();
        s.update((byte)1);
        assertArrayEquals(first, s.sign());
        try {
            // An RSA signer refuses a DSA private key with InvalidKeyException.
            s.initSign(dsaIx.getPrivate());
            fail("DSA key accepted by an RSA signature");
        }
        catch (java.security.InvalidKeyException expected) {
        }
    }

    @Test
    public void certificatesAndCrlsVerifyUnderTheirIssuerOnly() throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "Ixvetro");
        X509Certificate ca = (X509Certificate)cf.generateCertificate(
            new ByteArrayInputStream(CertificateFactoryTest.resource("ca.der")));
        X509Certificate leaf = (X509Certificate)cf.generateCertificate(
            new ByteArrayInputStream(CertificateFactoryTest.resource("leaf.der")));
        X509Certificate dsa = (X509Certificate)cf.generateCertificate(
            new ByteArrayInputStream(CertificateFactoryTest.resource("dsa.der")));
        // leaf.der is signed by the CA and dsa.der by its own key; verifying leaf under its own
        // key must fail.
        leaf.verify(ca.getPublicKey(), "Ixvetro");
        dsa.verify(dsa.getPublicKey(), "Ixvetro");
        try {
            leaf.verify(leaf.getPublicKey(), "Ixvetro");
            fail("verified under the wrong key");
        }
        catch (SignatureException expected) {
        }
        X509CRL crl = (X509CRL)cf.generateCRL(new ByteArrayInputStream(CertificateFactoryTest.resource("crl.der")));
        // The CRL verifies under the CA's key and not under an unrelated RSA key.
        crl.verify(ca.getPublicKey(), "Ixvetro");
        try {
            crl.verify(rsaIx.getPublic(), "Ixvetro");
            fail("CRL verified under the wrong key");
        }
        catch (SignatureException expected) {
        }
    }
}
