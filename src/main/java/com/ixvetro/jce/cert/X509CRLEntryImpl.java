/*
 * Parses one DER-encoded revoked-certificate entry of a CRL and serves it through the X509CRLEntry
 * accessors. The constructor calls input, which keeps the whole entry SEQUENCE as contents and
 * then reads the serial number, the revocation date and an optional extensions sequence from those
 * same bytes. Extension values are stored in a table keyed by the compact dotted OID string, and
 * each OID also goes into a critical or a non-critical set. Every accessor only returns fields
 * that input filled in, and getEncoded, equals and hashCode all work from contents.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Boolean;
import com.ixvetro.ASN1.ASN1Date;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class X509CRLEntryImpl
extends X509CRLEntry
implements ASN1Object {

	public X509CRLEntryImpl(InputStream is)
	throws IOException {
		// Parsing happens here, so every accessor depends on this call having succeeded.
		input(is);
    }

	public byte[] getEncoded() {
		return Utils.toBytes(contents);
	}

	public BigInteger getSerialNumber() {
		return serialNo;
	}

	public Date getRevocationDate() {
		return revocationDate;
	}

	public boolean hasExtensions() {
		// extensions is non-null only when input found data after the revocation date.
		return extensions != null;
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
		// Values are the raw OCTET STRING contents read by input, and an OID that is not present
		// returns null.
		return (byte[])extensions.get(oid);
	}

	public boolean hasUnsupportedCriticalExtension() {
		return unsupportedCriticalExtension;
	}

	public String toString() {
		return "serialNo = " + serialNo + ", revocationDate = " + 
			revocationDate;
	}

	public int hashCode() {
		// The hash is built from the encoding, so two entries that equals finds identical get the
		// same hash.
		return new String(getEncoded()).hashCode();
	}

	// Every critical extension is treated as unsupported

	public void input(InputStream is)
	throws IOException {
		contents = new ASN1Sequence(is);
		// The fields are re-read from the bytes of contents, so they always match what getEncoded
		// returns.
		ASN1SequenceInputStream sis =
			new ASN1SequenceInputStream(
				Utils.toStream(contents));
		serialNo = new ASN1Integer(sis).getValue();
		revocationDate = new ASN1Date(sis).getValue();
		// Any data left after the date is taken as the extensions sequence; otherwise all three
		// extension fields are set to null.
		if (sis.hasMoreData()) {
			ASN1SequenceInputStream seq = new ASN1SequenceInputStream(sis);
			extensions = new Hashtable();
			criticalOIDs = new HashSet();
			nonCriticalOIDs = new HashSet();
			while (seq.hasMoreData()) {
				ASN1SequenceInputStream child =
					new ASN1SequenceInputStream(seq);
				String s = new ASN1ObjectID(child).toStringCompact();
				// When the optional BOOLEAN is missing, the extension counts as non-critical.
				boolean critical = false;
				// BOOLEAN tag
				if (child.getCurrentTag() == 1)
					critical = ASN1Boolean.inputValue(child);
				if (critical) {
					criticalOIDs.add(s);
					unsupportedCriticalExtension = true;
				}
				else
					nonCriticalOIDs.add(s);
				// If an OID appears twice, the later value replaces the earlier one in the table,
				// and each set still holds the OID only once.
				extensions.put(s, ASN1OctetString.inputValue(child));
				child.terminate();
			}
			seq.terminate();
		}
		else {
			extensions = null;
			criticalOIDs = null;
			nonCriticalOIDs = null;
		}
		sis.terminate();
	}

	public void output(OutputStream os)
	throws IOException {
		contents.output(os);
	}

	public int length() {
		return contents.length();
	}

	public boolean equals(Object o) { // see javadoc in X509CRLEntry
		try {
			if (o == null || !(o instanceof X509CRLEntry))
				return false;
			// The full encodings are compared byte for byte, so an entry from another X509CRLEntry
			// implementation is equal if its DER matches, and a CRLException from its getEncoded
			// gives false.
			return Utils.areEqual(getEncoded(),
				((X509CRLEntry)o).getEncoded());
		}
		catch (CRLException e) {
			return false;
		}
	}

	private ASN1Sequence contents;
	private BigInteger serialNo;
	private Date revocationDate;
	private Hashtable extensions; // (oid s, byte[] data) pairs
	private Set criticalOIDs; // set of String objects
	private Set nonCriticalOIDs;
	private boolean unsupportedCriticalExtension;
}
