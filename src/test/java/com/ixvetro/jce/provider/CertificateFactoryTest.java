/*
 * Checks the Ixvetro X.509 CertificateFactory against the JDK's SUN factory, which serves as the
 * reference: both factories parse the same test resources, and each answer from Ixvetro must equal
 * SUN's. setUp registers the provider and creates both factories once, before any test uses them.
 * Certificates are given as DER, as PEM built by pem, as a bundle of two PEM blocks and as PKCS#7
 * SignedData that SUN encodes from a CertPath. Malformed input must fail with
 * CertificateException, and the CRL must report the leaf as revoked and the CA as not.
 */
package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import com.ixvetro.jce.cert.X500RDN;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates and a CRL made with keytool: a CA, a leaf it signed (RSA, SHA1withRSA), a
 * self-signed DSA certificate and a self-signed root CA with no path length, each with extensions;
 * the CRL revokes the leaf.
 */
public class CertificateFactoryTest
{
    /**
     * Shared by every test and assigned only in setUp; ix is the factory under test and sun gives
     * the expected answers.
     */
    private static CertificateFactory ix, sun;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The provider must be registered before it can be requested by the name "Ixvetro" on the
        // next line.
        TestSupport.addProvider();
        ix = CertificateFactory.getInstance("X.509", "Ixvetro");
        sun = CertificateFactory.getInstance("X.509", "SUN");
    }

    /**
     * Resource names are resolved relative to this class's package, so the .der files sit next to
     * the test class.
     */
    static byte[] resource(String name) throws Exception
    {
        InputStream in = CertificateFactoryTest.class.getResourceAsStream(name);
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    /**
     * The MIME encoder splits the base64 text into 76-character lines, so the PEM body Ixvetro
     * reads spans several lines.
     */
    private static String pem(byte[] der)
    {
        return "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n";
    }

    /**
     * Every getter Ixvetro implements must give the same value as the JDK's parse of the same
     * bytes, starting with the exact encoding.
     */
    private static void sameAnswers(X509Certificate jdk, X509Certificate c) throws Exception
    {
        assertArrayEquals(jdk.getEncoded(), c.getEncoded());
        assertArrayEquals(jdk.getTBSCertificate(), c.getTBSCertificate());
        assertArrayEquals(jdk.getSignature(), c.getSignature());
        assertEquals(jdk.getSubjectX500Principal(), c.getSubjectX500Principal());
        assertEquals(jdk.getIssuerX500Principal(), c.getIssuerX500Principal());
        assertEquals(jdk.getSerialNumber(), c.getSerialNumber());
        assertEquals(jdk.getVersion(), c.getVersion());
        assertEquals(jdk.getNotBefore(), c.getNotBefore());
        assertEquals(jdk.getNotAfter(), c.getNotAfter());
        assertEquals(jdk.getSigAlgName(), c.getSigAlgName());
        assertEquals(jdk.getSigAlgOID(), c.getSigAlgOID());
        assertEquals(jdk.getPublicKey(), c.getPublicKey());
        assertEquals(jdk.getCriticalExtensionOIDs(), c.getCriticalExtensionOIDs());
        assertEquals(jdk.getNonCriticalExtensionOIDs(), c.getNonCriticalExtensionOIDs());
        assertEquals(jdk.hasUnsupportedCriticalExtension(), c.hasUnsupportedCriticalExtension());
        assertEquals(jdk.getBasicConstraints(), c.getBasicConstraints());
        boolean[] ku = c.getKeyUsage();
        // The JDK's array is padded with false or cut to Ixvetro's length, so only the bits
        // Ixvetro reports are compared.
        assertArrayEquals(Arrays.copyOf(jdk.getKeyUsage(), ku.length), ku);
        for (String oid : jdk.getNonCriticalExtensionOIDs()) {
            // The JDK gives the extension value wrapped in its OCTET STRING, Ixvetro its contents.
            byte[] wrapped = jdk.getExtensionValue(oid);
            byte[] value = c.getExtensionValue(oid);
            // The last value.length bytes of the wrapped form are the contents; with wrapped 04 03
            // aa bb cc and value aa bb cc, the copied range is indices 2 to 5.
            assertArrayEquals(Arrays.copyOfRange(wrapped, wrapped.length - value.length, wrapped.length), value);
        }
        // One second after notBefore lies inside the validity period, so this check must not
        // throw.
        Date inside = new Date(jdk.getNotBefore().getTime() + 1000);
        c.checkValidity(inside);
        try {
            // One second after notAfter must throw CertificateExpiredException; any other
            // exception fails the test.
            c.checkValidity(new Date(jdk.getNotAfter().getTime() + 1000));
            fail("expired certificate accepted");
        }
        catch (java.security.cert.CertificateExpiredException expected) {
        }
    }

    @Test
    public void certificatesFromDerPemAndPkcs7() throws Exception
    {
        for (String name : new String[] { "leaf.der", "ca.der", "dsa.der", "root.der" }) {
            byte[] der = resource(name);
            X509Certificate jdk = (X509Certificate)sun.generateCertificate(new ByteArrayInputStream(der));
            sameAnswers(jdk, (X509Certificate)ix.generateCertificate(new ByteArrayInputStream(der)));
            // The same DER as PEM text must give the same answers as the binary form.
            sameAnswers(jdk, (X509Certificate)ix.generateCertificate(new ByteArrayInputStream(pem(der).getBytes("US-ASCII"))));
        }
        String bundle = pem(resource("leaf.der")) + pem(resource("ca.der"));
        // Two PEM blocks in one stream must give two certificates.
        assertEquals(2, ix.generateCertificates(new ByteArrayInputStream(bundle.getBytes("US-ASCII"))).size());
        X509Certificate leaf = (X509Certificate)sun.generateCertificate(new ByteArrayInputStream(resource("leaf.der")));
        X509Certificate ca = (X509Certificate)sun.generateCertificate(new ByteArrayInputStream(resource("ca.der")));
        // SUN writes the two-certificate path as PKCS#7 SignedData, which Ixvetro must unpack.
        byte[] pkcs7 = sun.generateCertPath(Arrays.asList(leaf, ca)).getEncoded("PKCS7");
        Collection certs = ix.generateCertificates(new ByteArrayInputStream(pkcs7));
        assertEquals(2, certs.size());
        Iterator i = certs.iterator();
        X509Certificate first = (X509Certificate)i.next(), second = (X509Certificate)i.next();
        // The order of certificates inside the SignedData is not asserted, so either order passes.
        assertTrue(first.equals(leaf) && second.equals(ca) || first.equals(ca) && second.equals(leaf));
        // A lone DER certificate passed to generateCertificates gives a collection of one.
        assertEquals(1, ix.generateCertificates(new ByteArrayInputStream(resource("dsa.der"))).size());
        // SignedData without certificates or CRLs gives empty collections
        byte[] empty = sun.generateCertPath(new ArrayList()).getEncoded("PKCS7");
        assertTrue(ix.generateCertificates(new ByteArrayInputStream(empty)).isEmpty());
        assertTrue(ix.generateCRLs(new ByteArrayInputStream(empty)).isEmpty());
    }

    @Test
    public void namesThatEqualHashAlike() throws Exception
    {
        // CN=Test CA and CN=TEST CA as PrintableString, which compare without regard to case
        X500RDN a = new X500RDN(new ByteArrayInputStream(TestSupport.hex("3110300e0603550403130754657374204341")));
        X500RDN b = new X500RDN(new ByteArrayInputStream(TestSupport.hex("3110300e0603550403130754455354204341")));
        assertEquals(a, b);
        // Equal objects must have equal hash codes, so the case difference must not reach the hash
        // either.
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void streamThatIsNeitherDerNorPemIsRefused() throws Exception
    {
        try {
            ix.generateCertificate(new ByteArrayInputStream("not a certificate\n".getBytes("US-ASCII")));
            // Reached only if the text was parsed as a certificate.
            fail("text accepted as a certificate");
        }
        catch (CertificateException expected) {
        }
        try {
            // The PEM markers are present but the body is not base64, which must fail as
            // CertificateException.
            String pem = "-----BEGIN CERTIFICATE-----\n*** not base64 ***\n-----END CERTIFICATE-----\n";
            ix.generateCertificate(new ByteArrayInputStream(pem.getBytes("US-ASCII")));
            fail("bad base64 accepted");
        }
        catch (CertificateException expected) {
        }
    }

    @Test
    public void crlGivesTheJdkAnswersAndRevokesTheLeaf() throws Exception
    {
        byte[] der = resource("crl.der");
        X509CRL jdk = (X509CRL)sun.generateCRL(new ByteArrayInputStream(der));
        X509CRL crl = (X509CRL)ix.generateCRL(new ByteArrayInputStream(der));
        assertArrayEquals(jdk.getEncoded(), crl.getEncoded());
        assertArrayEquals(jdk.getTBSCertList(), crl.getTBSCertList());
        assertEquals(jdk.getIssuerX500Principal(), crl.getIssuerX500Principal());
        assertEquals(jdk.getVersion(), crl.getVersion());
        assertEquals(jdk.getThisUpdate(), crl.getThisUpdate());
        assertEquals(jdk.getNextUpdate(), crl.getNextUpdate());
        assertEquals(jdk.getSigAlgName(), crl.getSigAlgName());
        // Only the number of revoked entries is compared here; the leaf's entry is checked below.
        assertEquals(jdk.getRevokedCertificates().size(), crl.getRevokedCertificates().size());
        X509Certificate leaf = (X509Certificate)sun.generateCertificate(new ByteArrayInputStream(resource("leaf.der")));
        X509Certificate ca = (X509Certificate)sun.generateCertificate(new ByteArrayInputStream(resource("ca.der")));
        assertTrue(crl.isRevoked(leaf));
        assertFalse(crl.isRevoked(ca));
        assertEquals(jdk.getRevokedCertificate(leaf.getSerialNumber()).getRevocationDate(),
            crl.getRevokedCertificate(leaf.getSerialNumber()).getRevocationDate());
        // A serial the CRL does not list gives null, not an exception.
        assertNull(crl.getRevokedCertificate(ca.getSerialNumber()));
        Collection crls = ix.generateCRLs(new ByteArrayInputStream(der));
        // generateCRLs on a bare DER CRL must give, as its first element, a CRL equal to the one
        // from generateCRL.
        assertEquals(crl, (CRL)crls.iterator().next());
    }
}
