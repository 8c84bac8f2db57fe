package com.ixvetro.ASN1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * SET (identifier 0x31). A set read from a stream keeps its octets exactly as received and
 * outputs them unchanged; its elements are parsed one level deep (nested sets and sequences keep
 * their own octets). A set built with addElement outputs 0x31, the DER length and its elements in
 * insertion order (not sorted).
 */
public class ASN1Set
implements ASN1Object {

	private Vector elements = new Vector();
	private byte[] encoded;		// octets as received, null when built

	public ASN1Set() { }

	public ASN1Set(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		if (h.getTag() != 17 || !h.isConstructed())
			throw new IOException("Expected ASN.1 SET, got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		int cl = h.getContentLength();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(h.length() + cl);
		h.output(bos);
		bos.write(ASN1Header.readFully(is, cl));
		byte[] e = bos.toByteArray();
		Vector v = new Vector();
		ByteArrayInputStream bis = new ByteArrayInputStream(e, h.length(), cl);
		while (bis.available() > 0)
			v.addElement(ASN1Utils.inputASN1Object(bis));
		elements = v;
		encoded = e;
	}

	public void output(OutputStream os)
	throws IOException {
		if (encoded != null) {
			os.write(encoded);
			return;
		}
		ASN1Header.output(os, 0x31, contentLength());
		for (int i = 0; i < elements.size(); i++)
			((ASN1Object)elements.elementAt(i)).output(os);
	}

	public int length() {
		if (encoded != null)
			return encoded.length;
		int cl = contentLength();
		return ASN1Header.length(cl) + cl;
	}

	/**
	 * Appends an element; a set that was read is output afresh from then on.
	 */
	public void addElement(ASN1Object o) {
		elements.addElement(o);
		encoded = null;
	}

	public int size() {
		return elements.size();
	}

	public ASN1Object elementAt(int i) {
		return (ASN1Object)elements.elementAt(i);
	}

	private int contentLength() {
		int n = 0;
		for (int i = 0; i < elements.size(); i++)
			n += ((ASN1Object)elements.elementAt(i)).length();
		return n;
	}
}
