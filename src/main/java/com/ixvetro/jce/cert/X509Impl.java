/*
 * Parses a DER X.509 certificate into a java.security.cert.X509Certificate. input reads the outer
 * signed SEQUENCE (the to-be-signed part, the signature algorithm and the signature bits) and then
 * walks the to-be-signed fields in their fixed order: optional version, serial, inner algorithm,
 * issuer, validity, subject, public key, optional unique IDs and optional extensions. Extension
 * values are kept raw in a table, and getBasicConstraints and getKeyUsage decode their own entries
 * on first use and cache the result in fields that input resets. verify checks the signature over
 * the exact to-be-signed bytes through the JCA Signature class. equals and hashCode compare the
 * complete encoding.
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
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class X509Impl
extends X509Certificate
implements ASN1Object {

    /**
     * This constructor leaves every field unset, so input must run before any accessor is called.
     */
    public X509Impl() { }

	public X509Impl(InputStream is)
	throws IOException {
		input(is);
    }

	public void input(InputStream is)
	throws IOException {
		// Input signed structure
		contents = new ASN1Sequence(is);
		ASN1SequenceInputStream sis =
			new ASN1SequenceInputStream(
				Utils.toStream(contents));
		// tbsCert is kept as its own sequence so that getTBSCertificate returns exactly the bytes
		// the signature covers.
		tbsCert = new ASN1Sequence(sis);
		sigAlgID = new AlgorithmIdentifier(sis);
		sigBytes = ASN1BitString.inputValue(sis);
		sis.terminate();


		// Input to-be-signed part
		sis = new ASN1SequenceInputStream(Utils.toStream(tbsCert));
		// The version sits in an explicit [0] wrapper and is stored as the encoded value plus one,
		// so an encoded 2 becomes version 3; when it is absent the version is 1.
		if (sis.getCurrentTag() == 0) {
			ASN1ConstructedInputStream cis = new ASN1ConstructedInputStream(sis);
			version = ASN1Integer.inputValue(cis).intValue() + 1;
			cis.terminate();
		}
		else
			version = 1;
		serialNo = ASN1Integer.inputValue(sis);
		AlgorithmIdentifier tbsSigAlgID = new AlgorithmIdentifier(sis);
		// Only the OIDs are compared, so differing parameters are accepted.
		if (!tbsSigAlgID.getOID().equals(sigAlgID.getOID()))
			throw new IOException("Inconsistent signature algorithm IDs");

		X500Name tbsIssuer = new X500Name(sis);
		// On a new object issuer is null and the parsed issuer is adopted; if input runs again on
		// the same object, the new issuer must equal the earlier one or an IOException is thrown.
		if (issuer == null)
			issuer = tbsIssuer;
		else
			if (!issuer.equals(tbsIssuer))
				throw new IOException("Expected issuer {" + 
					issuer + "}, got issuer {" +
					tbsIssuer + "}");

		// Standalone parsing of time fields
		ASN1SequenceInputStream timeSis = new ASN1SequenceInputStream(sis);
		// Validity is a nested SEQUENCE holding notBefore and then notAfter.
		notBeforeDate = ASN1Date.inputValue(timeSis);
		notAfterDate = ASN1Date.inputValue(timeSis);
		timeSis.terminate();

		subject = new X500Name(sis);

		// The SubjectPublicKeyInfo is read with the library's own parser and then converted to a
		// JCE PublicKey.
		pubKey = IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(CryptoUtils.inputSPKI(sis));
		
		if (sis.getCurrentTag() == 1) {
			// issuerUniqueID, read as a BIT STRING (tag 3)
			sis.setCurrentTag(3);
			ASN1BitString b = new ASN1BitString(sis);
			// The array has one entry per bit, with index i holding testBit(i); the field stays
			// unset when the [1] element is absent.
			issuerID = new boolean[b.bitLength()];
			int n = b.bitLength();
			for (int i = 0; i < n; i++)
				issuerID[i] = b.testBit(i);
		}

		// The optional elements are tested in the order [1], [2], [3], and each test sees the tag
		// left after the previous element was consumed.
		if (sis.getCurrentTag() == 2) {
			// subjectUniqueID, read as a BIT STRING (tag 3)
			sis.setCurrentTag(3);
			ASN1BitString b = new ASN1BitString(sis);
			subjectID = new boolean[b.bitLength()];
			int n = b.bitLength();
			for (int i = 0; i < n; i++)
				subjectID[i] = b.testBit(i);
		}

		// The flag is cleared here so that a second input call does not carry it over from an
		// earlier certificate.
		unsupportedCriticalExtension = false;
		if (sis.getCurrentTag() == 3) {
			// Extensions
			ASN1ConstructedInputStream cis = new ASN1ConstructedInputStream(sis);
			ASN1SequenceInputStream seq = new ASN1SequenceInputStream(cis);
			extensions = new Hashtable();
			criticalOIDs = new HashSet();
			nonCriticalOIDs = new HashSet();
			while (seq.hasMoreData()) {
				ASN1SequenceInputStream child =
					new ASN1SequenceInputStream(seq);
				String s = new ASN1ObjectID(child).toStringCompact();
				boolean critical = false;
				// BOOLEAN tag
				if (child.getCurrentTag() == 1)
					critical = ASN1Boolean.inputValue(child);
				if (critical) {
					criticalOIDs.add(s);
					// A critical keyUsage or basicConstraints extension does not set the flag,
					// because those two are decoded by getKeyUsage and getBasicConstraints; any
					// other critical OID sets it.
					if (!s.equals(keyUsageOID) && !s.equals(basicConstraintsOID))
					unsupportedCriticalExtension = true;
				}
				else
					nonCriticalOIDs.add(s);
				extensions.put(s, ASN1OctetString.inputValue(child));
				child.terminate();
			}
			seq.terminate();
			cis.terminate();
		}
		else {
			extensions = null;
			criticalOIDs = null;
			nonCriticalOIDs = null;
		}

		// The lazily decoded caches are cleared so they are rebuilt from the extensions just
		// parsed.
		keyUsage = null;
		basicConstraints = -1;

		sis.terminate();
	}

	public void output(OutputStream os)
	throws IOException {
		contents.output(os);
	}

	public int length() {
		return contents.length();
	}


	// Accessors

	public byte[] getEncoded() {
		return Utils.toBytes(contents);
	}

    public byte[] getTBSCertificate() {
        return Utils.toBytes(tbsCert);
    }

    public byte[] getSignature() {
        return sigBytes;
    }

	public void verify(java.security.PublicKey key, String provider)
	throws java.security.cert.CertificateException,
	java.security.NoSuchAlgorithmException,
	java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
		// The algorithm name comes from getSigAlgName, so only the algorithms mapped there can be
		// looked up; a null provider uses the default provider search.
		java.security.Signature sig = null;
		if (provider != null)
			sig = java.security.Signature.getInstance(getSigAlgName(), provider);
		else
			sig = java.security.Signature.getInstance(getSigAlgName());
		sig.initVerify(key);
		sig.update(getTBSCertificate());
		// A false result is turned into a SignatureException, so callers only ever see success or
		// an exception.
		if (!sig.verify(getSignature()))
			throw new java.security.SignatureException("Signature does not verify");
	}

	public void verify(PublicKey key)
	throws java.security.cert.CertificateException,
	java.security.NoSuchAlgorithmException,
	java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
		verify(key, (String) null);
	}

	public void checkValidity()
	throws java.security.cert.CertificateExpiredException,
	java.security.cert.CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date)
	throws java.security.cert.CertificateExpiredException,
	java.security.cert.CertificateNotYetValidException {
		// The comparisons are strict, so a date equal to notBefore or to notAfter passes.
		if (date.before(notBeforeDate))
			throw new
				java.security.cert.CertificateNotYetValidException(
					"Certificate not yet valid");
		if (date.after(notAfterDate))
			throw new
				java.security.cert.CertificateExpiredException(
					"Certificate expired");
	}

	public java.security.Principal getSubjectDN() {
		return subject;
	}

	public boolean[] getSubjectUniqueID() {
		return subjectID;
	}

	public java.security.PublicKey getPublicKey() {
		return pubKey;
	}

	public Date getNotBefore() {
		return notBeforeDate;
	}

	public Date getNotAfter() {
		return notAfterDate;
	}

	public java.security.Principal getIssuerDN() {
		return issuer;
	}

	public boolean[] getIssuerUniqueID() {
		return issuerID;
	}

	public BigInteger getSerialNumber() {
		return serialNo;
	}

	public String getSigAlgOID() {
		return sigAlgID.getOID().toStringCompact();
	}

	public String getSigAlgName() {
		ASN1ObjectID oid = sigAlgID.getOID();
		// The three DSA OIDs all map to SHA1withDSA, and any OID not listed gives an empty string.
		if (oid.equals(AlgID.md5WithRSAEncryption.getOID()))
			return "MD5withRSA";
		else if (oid.equals(AlgID.md2WithRSAEncryption.getOID()))
			return "MD2withRSA";
		else if (oid.equals(AlgID.sha_1WithRSAEncryption.getOID()))
			return "SHA1withRSA";
		else if (oid.equals(AlgID.dsaWithSHA1.getOID()) 
		|| oid.equals(AlgID.dsaWithSHA.getOID()) 
		|| oid.equals(AlgID.dsaWithSHA1Old.getOID())) 
			return "SHA1withDSA";
		else
			return "";
	}

	public byte[] getSigAlgParams() {
		return Utils.toBytes(sigAlgID.getParameters());
	}

	public int getVersion() {
		return version;
	}

	public Set getCriticalExtensionOIDs() {
		return criticalOIDs;
	}

	public Set getNonCriticalExtensionOIDs() {
		return nonCriticalOIDs;
	}

	public byte[] getExtensionValue(String oid) {
		if (extensions == null)
			return null;
		return (byte[])extensions.get(oid);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return unsupportedCriticalExtension;
	}

	public int getBasicConstraints() {
		// -1 means both "not yet decoded" and "not a CA", so such extensions are decoded again on
		// each call. A CA without a path length has no limit.
		if (basicConstraints == -1) {
			// The stored value is a SEQUENCE made of an optional BOOLEAN followed by an optional
			// INTEGER.
			byte [] extensionValue = getExtensionValue(basicConstraintsOID);
			if (extensionValue == null)
				return -1;
			try {
				ASN1SequenceInputStream sis = new ASN1SequenceInputStream(
					new UnsyncByteArrayInputStream(extensionValue));
				boolean critical = false;
				// BOOLEAN tag
				if (sis.hasMoreData() && sis.getCurrentTag()
				== 1)
					critical = ASN1Boolean.inputValue(sis);
				// Traced values: TRUE followed by 0 gives 0, TRUE alone gives Integer.MAX_VALUE,
				// an empty sequence leaves -1, and an INTEGER without a TRUE before it throws.
				if (sis.hasMoreData()) {
					if (!critical)
						throw new RuntimeException("Malformed extension contents");
					basicConstraints = ASN1Integer.inputValue(sis).intValue();
				}
				else if (critical)
					basicConstraints = Integer.MAX_VALUE;
				sis.terminate();
			}
			catch (IOException e) {
				// Parse failures are rethrown unchecked because the inherited signature allows no
				// checked exception.
				throw new RuntimeException(e.toString());
			}
		}
		return basicConstraints;
	}

	public boolean[] getKeyUsage() {
		if (keyUsage == null) {
			// A missing extension returns null and is not cached, so it is looked up again on each
			// call.
			byte [] extensionValue = getExtensionValue(keyUsageOID);
			if (extensionValue == null)
				return null;
			// i is declared outside the loop so that the error message can report the index that
			// failed.
			int i = 0;
			try {
				ASN1BitString b = new ASN1BitString(
					new UnsyncByteArrayInputStream(extensionValue));
				keyUsage = new boolean[b.bitLength()];
				for (; i < keyUsage.length; i++) {
					keyUsage[i] = b.testBit(i);
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				throw new RuntimeException("Unknown key usage flag: "+
					i);
			}
			catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return keyUsage;
	}

	public boolean equals(Object o) { // see javadoc in X509Certificate
		try {
			if (o == null || !(o instanceof X509Certificate))
				return false;
			// The full encodings are compared, so a certificate from another provider is equal
			// when its DER matches, and an encoding failure on the other side gives false.
			return Utils.areEqual(getEncoded(),
				((X509Certificate)o).getEncoded());
		}
		catch (CertificateEncodingException e) {
			return false;
		}
	}

	public int hashCode() {
		// The hash comes from the encoding, so it agrees with equals.
		return new String(getEncoded()).hashCode();
	}

	public String toString() {
		String s = "";
		s += "{ notBefore = " + notBeforeDate + "" ;
		s += ", notAfter = " + notAfterDate;
		s += ", subject = " + subject;
		s += ", issuer = " + issuer;
		s += ", serialNo = " + serialNo;
		s += ", sigAlgOID = " + getSigAlgOID();
		s += " }";
		return s;
	}

    // SEQUENCE
    private ASN1Sequence    tbsCert;
    /**
     * contents is the whole certificate encoding, and tbsCert is the signed portion inside it.
     */
    private ASN1Sequence    contents;

    private AlgorithmIdentifier     sigAlgID;
    private byte[]                  sigBytes;

    // SEQUENCE
	private int				version; // 1 = v1, 2 = v2, etc.
	private BigInteger      serialNo;
	private X500Name	       issuer;
	private Date    		notBeforeDate;
	private Date    		notAfterDate;
	private X500Name	       subject;
	// subjectPublicKeyInfo
	private PublicKey		pubKey;
	/**
	 * issuerID and subjectID stay null when the certificate has no matching unique ID element.
	 */
	private boolean[]		issuerID;
	private boolean[]		subjectID;
	// (extensions)
	private Hashtable		extensions; // (oid s, byte[] data) pairs
	private Set 	        criticalOIDs; // set of String objects
	private Set 	        nonCriticalOIDs;
	/**
	 * -1 marks the value as not yet decoded, and input resets it to -1.
	 */
	private int				basicConstraints = -1;
	/**
	 * keyUsage is null until getKeyUsage decodes the extension, and input resets it to null.
	 */
	private boolean[]		keyUsage;
	private boolean			unsupportedCriticalExtension;
	private static final String	keyUsageOID = "2.5.29.15";
	private static final String	basicConstraintsOID = "2.5.29.19";
}
