/*
 * Decodes an encoded X.509 certificate revocation list into fields that answer the X509CRL
 * queries. input reads the outer sequence (the to-be-signed part, the signature algorithm and the
 * signature bits) and then walks the to-be-signed part in order. That walk covers the version, an
 * inner algorithm that must match the outer one, the issuer, the update dates, revoked entries
 * keyed by serial number, and the extensions, split into critical and non-critical OIDs. The
 * decoded sequences are kept, so encoding, output, equality and signature checks work from what
 * was read. The no-argument constructor leaves every field unset until input is called.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1BitString;
import com.ixvetro.ASN1.ASN1Boolean;
import com.ixvetro.ASN1.ASN1ConstructedInputStream;
import com.ixvetro.ASN1.ASN1Date;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.utils.UnsyncByteArrayInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class CRLImpl extends X509CRL implements ASN1Object
{
    /**
     * The to-be-signed part as decoded; verify feeds its encoding to the Signature.
     */
    private ASN1Sequence tbsCertList;
    private ASN1Sequence contents;
    private AlgorithmIdentifier sigAlgID;
    private byte[] sigBytes;
    /**
     * Maps each entry's serial number to the entry, and is null when the list has no
     * revoked-certificates sequence, so lookups then return null and isRevoked returns false.
     */
    private Hashtable revokedCertificatesTable;
    /**
     * Filled once by getRevokedCertificates from the table's values and returned as is on later
     * calls.
     */
    private Set revokedCertificates;
    private int version;
    private PublicKey pubKey;
    /**
     * Null on a fresh object, so the first input adopts the decoded issuer; a later input on the
     * same object must decode an equal one.
     */
    private X500Name issuer;
    private Date thisUpdate;
    private Date nextUpdate;
    /**
     * Extension OID, in compact dotted form, mapped to the raw extnValue octets.
     */
    private Hashtable extensions;
    private Set criticalOIDs;
    private Set nonCriticalOIDs;
    /**
     * Set for any critical extension, since none is interpreted by this class.
     */
    private boolean unsupportedCriticalExtension;
    protected boolean decoded;

    public CRLImpl()
    {
    }

    public CRLImpl(InputStream in) throws IOException
    {
        input(in);
    }

    /**
     * Decodes the certificate's own encoding again with X509Impl to get its serial number, then
     * looks that number up among the revoked entries; a non-X.509 certificate gives false.
     */
    public boolean isRevoked(Certificate cert)
    {
        if (cert.getType().equals("X.509") && revokedCertificatesTable != null)
        {
            try
            {
                // Checked failures are rethrown unchecked because the isRevoked signature declares
                // no checked exceptions.
                X509Impl certImpl = new X509Impl(new UnsyncByteArrayInputStream(cert.getEncoded()));
                if (revokedCertificatesTable.containsKey(certImpl.getSerialNumber()))
                    return true;
                else return false;
            }
            catch (CertificateEncodingException e)
            {
                throw new RuntimeException(e.toString());
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.toString());
            }
        }
        return false;
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber)
    {
        if (revokedCertificatesTable == null) return null;
        return (X509CRLEntry)revokedCertificatesTable.get(serialNumber);
    }

    /**
     * Returns null rather than an empty set when the list carried no revoked-certificates
     * sequence.
     */
    public Set getRevokedCertificates()
    {
        if (revokedCertificatesTable == null) return null;
        if (revokedCertificates != null) return revokedCertificates;
        revokedCertificates = new HashSet();
        if (revokedCertificatesTable != null)
        {
            for (Enumeration i = revokedCertificatesTable.elements(); i.hasMoreElements(); )
            {
                revokedCertificates.add(i.nextElement());
            }
        }
        return revokedCertificates;
    }

    public void input(InputStream inStream) throws IOException
    {
        // CertificateList: tbsCertList, signatureAlgorithm and signatureValue, read in that order.
        contents = new ASN1Sequence(inStream);
        ASN1SequenceInputStream in = new ASN1SequenceInputStream(Utils.toStream(contents));
        tbsCertList = new ASN1Sequence(in);
        sigAlgID = new AlgorithmIdentifier(in);
        // Only the bit string's value bytes are kept as the signature.
        sigBytes = ASN1BitString.inputValue(in);
        in.terminate();
        in = new ASN1SequenceInputStream(Utils.toStream(tbsCertList));
        // optional version (INTEGER), encoded zero-based: an encoded 1 is version 2, and without
        // it the CRL is version 1
        if (in.getCurrentTag() == 2)
            version = ASN1Integer.inputValue(in).intValue() + 1;
        else version = 1;
        // The algorithm named inside the signed part must have the same OID as the outer one;
        // parameters are not compared.
        AlgorithmIdentifier tbsSigAlgID = new AlgorithmIdentifier(in);
        if (!tbsSigAlgID.getOID().equals(sigAlgID.getOID()))
            throw new IOException("Inconsistent signature algorithm IDs");
        // Names are compared through X500Name.equals, which compares their encodings.
        X500Name tbsIssuer = new X500Name(in);
        if (issuer == null) issuer = tbsIssuer;
        else if (!issuer.equals(tbsIssuer))
            throw new IOException("Expected issuer {" + issuer + "}, got issuer {" + tbsIssuer + "}");
        // thisUpdate is mandatory, so it is read without a tag check.
        thisUpdate = ASN1Date.inputValue(in);
        // UTCTime (23) or GeneralizedTime (24)
        if (in.getCurrentTag() == 23 || in.getCurrentTag() == 24)
            nextUpdate = ASN1Date.inputValue(in);
        else nextUpdate = null;

        // SEQUENCE of revoked certificates
        if (in.getCurrentTag() == 16)
        {
            // Each element is one revoked-certificate entry; a repeated serial number replaces the
            // earlier entry in the table.
            ASN1SequenceInputStream seq = new ASN1SequenceInputStream(in);
            revokedCertificatesTable = new Hashtable();
            while (seq.hasMoreData())
            {
                X509CRLEntryImpl thisCRLEntry = new X509CRLEntryImpl(seq);
                revokedCertificatesTable.put(thisCRLEntry.getSerialNumber(), thisCRLEntry);
            }
            seq.terminate();
        }
        else revokedCertificatesTable = null;

        // Reset before the extension scan so that a second input does not keep the previous
        // result.
        unsupportedCriticalExtension = false;
        // [0] crlExtensions
        if (in.getCurrentTag() == 0)
        {
            // [0] is an explicit tag, so its wrapper is opened first and the Extensions sequence
            // is read from inside it.
            ASN1ConstructedInputStream cis = new ASN1ConstructedInputStream(in);
            ASN1SequenceInputStream seq = new ASN1SequenceInputStream(cis);

            extensions = new Hashtable();
            criticalOIDs = new HashSet();
            nonCriticalOIDs = new HashSet();

            while (seq.hasMoreData())
            {
                ASN1SequenceInputStream child = new ASN1SequenceInputStream(seq);
                String oid = new ASN1ObjectID(child).toStringCompact();

                boolean critical = false;
                // The critical flag is an optional BOOLEAN (tag 1) and counts as false when
                // absent.
                if (child.getCurrentTag() == 1)
                {
                    critical = ASN1Boolean.inputValue(child);
                }
                if (critical)
                {
                    criticalOIDs.add(oid);
                    unsupportedCriticalExtension = true;
                }
                else
                {
                    nonCriticalOIDs.add(oid);
                }

                // The extnValue octets are stored without further decoding, and getExtensionValue
                // returns this same array.
                byte[] value = ASN1OctetString.inputValue(child);
                extensions.put(oid, value);
                child.terminate();
            }
            seq.terminate();
            cis.terminate();
        }
        else
        {
            // No extensions: lookups by OID return null, and getCriticalExtensionOIDs returns
            // null.
            extensions = null;
            criticalOIDs = null;
        }


        in.terminate();
    }

    public void output(OutputStream outStream) throws IOException
    {
        contents.output(outStream);
    }

    public int length()
    {
        return contents.length();
    }

    public byte[] getEncoded()
    {
        return Utils.toBytes(contents);
    }

    public byte[] getTBSCertList()
    {
        return Utils.toBytes(tbsCertList);
    }

    public byte[] getSignature()
    {
        return sigBytes;
    }

    /**
     * Gets a Signature for the name from getSigAlgName, from the given provider when one is named,
     * and checks the stored signature bits against the encoding of the to-be-signed part.
     */
    public void verify(PublicKey key, String provider) throws CRLException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        Signature signature;
        if (provider != null)
            signature = Signature.getInstance(getSigAlgName(), provider);
        else
            signature = Signature.getInstance(getSigAlgName());
        signature.initVerify(key);
        signature.update(getTBSCertList());
        if (!signature.verify(getSignature()))
            throw new SignatureException("Signature does not verify");
    }

    public void verify(PublicKey key) throws CRLException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        verify(key, (String)null);
    }

    public Date getThisUpdate()
    {
        return thisUpdate;
    }

    public Date getNextUpdate()
    {
        return nextUpdate;
    }

    public Principal getIssuerDN()
    {
        return issuer;
    }

    public String getSigAlgOID()
    {
        return sigAlgID.getOID().toStringCompact();
    }

    /**
     * Maps only the listed OIDs to Java algorithm names, with three DSA OIDs all giving
     * SHA1withDSA; any other OID gives an empty string.
     */
    public String getSigAlgName()
    {
        ASN1ObjectID sigAlgOID = sigAlgID.getOID();
        if (sigAlgOID.equals(AlgID.md5WithRSAEncryption.getOID()))
            return "MD5withRSA";
        else if (sigAlgOID.equals(AlgID.md2WithRSAEncryption.getOID()))
            return "MD2withRSA";
        else if (sigAlgOID.equals(AlgID.sha_1WithRSAEncryption.getOID()))
            return "SHA1withRSA";
        else if (sigAlgOID.equals(AlgID.dsaWithSHA1.getOID()) || sigAlgOID.equals(AlgID.dsaWithSHA.getOID()) || sigAlgOID.equals(AlgID.dsaWithSHA1Old.getOID()))
            return "SHA1withDSA";
        else return "";
    }

    /**
     * Returns the encoding of the parameters held by the signature AlgorithmIdentifier.
     */
    public byte[] getSigAlgParams()
    {
        return Utils.toBytes(sigAlgID.getParameters());
    }

    public int getVersion()
    {
        return version;
    }

    public Set getCriticalExtensionOIDs()
    {
        return criticalOIDs;
    }

    public Set getNonCriticalExtensionOIDs()
    {
        return nonCriticalOIDs;
    }

    /**
     * oid must be in the compact dotted form that input used as the key.
     */
    public byte[] getExtensionValue(String oid)
    {
        if (extensions == null) return null;
        return (byte[])extensions.get(oid);
    }

    public boolean hasUnsupportedCriticalExtension()
    {
        return unsupportedCriticalExtension;
    }

    /**
     * Two CRLs are equal when their full encodings match, whatever the class of the other CRL;
     * that CRL's getEncoded may throw CRLException, which counts as not equal.
     */
    public boolean equals(Object other)
    {
        try
        {
            if (other == null || !(other instanceof X509CRL)) return false;
            return Utils.areEqual(getEncoded(), ((X509CRL)other).getEncoded());
        }
        catch (CRLException e)
        {
            return false;
        }
    }

    /**
     * Derived from the same encoding that equals compares, so CRLs with equal encodings hash
     * alike.
     */
    public int hashCode()
    {
        return new String(getEncoded()).hashCode();
    }

    public String toString()
    {
        String s = "";
        s += "{ thisUpdate = " + thisUpdate;
        s += ", nextUpdate = " + nextUpdate;
        s += ", issuer = " + issuer;
        s += ", sigAlgOID = " + getSigAlgOID();
        s += " }";
        return s;
    }
}
