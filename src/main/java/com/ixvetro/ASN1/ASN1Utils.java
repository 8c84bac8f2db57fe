package com.ixvetro.ASN1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * Common object identifiers and reading of elements of unknown type.
 */
public final class ASN1Utils {

	private ASN1Utils() { }

	/** 2.5.4, X.520 attribute types. */
	public static final ASN1ObjectID attrTypeID = new ASN1ObjectID("2.5.4");

	/** 1.2.840.113549.1, PKCS. */
	public static final ASN1ObjectID pkcsID = new ASN1ObjectID("1.2.840.113549.1");

	/**
	 * Reads the next element, returning an object of the class matching its identifier:
	 * ASN1Boolean, ASN1Integer, ASN1BitString, ASN1OctetString, ASN1Null, ASN1ObjectID,
	 * ASN1Sequence, ASN1Set, ASN1Date, ASN1String, or ASN1Any for everything else.
	 */
	public static ASN1Object inputASN1Object(InputStream is)
	throws IOException {
		int id = is.read();
		if (id < 0)
			throw new EOFException("End of input reading ASN.1 element");
		// replay the identifier octet in front of the rest of the element
		InputStream in = new SequenceInputStream(
			new ByteArrayInputStream(new byte[] { (byte)id }), is);
		// Dispatches on the whole identifier octet, so context-specific or constructed forms of
		// these tags, such as 0xA0, become ASN1Any.
		switch (id) {
		case 0x01:
			return new ASN1Boolean(in);
		case 0x02:
			return new ASN1Integer(in);
		case 0x03:
			return new ASN1BitString(in);
		case 0x04:
			return new ASN1OctetString(in);
		case 0x05:
			return new ASN1Null(in);
		case 0x06:
			return new ASN1ObjectID(in);
		case 0x30:
			return new ASN1Sequence(in);
		case 0x31:
			return new ASN1Set(in);
		case 0x17:
		case 0x18:
			return new ASN1Date(in);
		default:
			if (ASN1String.isStringTag(id))
				return new ASN1String(in);
			return new ASN1Any(in);
		}
	}

	/**
	 * Reads the one element that makes up the whole array.
	 */
	public static ASN1Object inputASN1Object(byte[] encoded)
	throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
		ASN1Object o = inputASN1Object(bis);
		// The array must hold exactly one element; trailing octets are an error.
		if (bis.available() > 0)
			throw new IOException("Extra data after ASN.1 element");
		return o;
	}
}
