package com.ixvetro.ASN1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * SEQUENCE (identifier 0x30). A sequence read from a stream keeps its octets exactly as received
 * and outputs them unchanged; its elements are parsed in turn, and nested sequences keep their
 * own octets. A sequence built with addElement outputs 0x30, the DER length and its elements.
 */
public class ASN1Sequence
implements ASN1Object {

	private Vector elements = new Vector();
	private byte[] encoded;		// octets as received, null when built

	public ASN1Sequence() { }

	public ASN1Sequence(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		if (h.getIdentifier() != identifier())
			throw new IOException("Expected ASN.1 identifier 0x" +
				Integer.toHexString(identifier()) + ", got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		int cl = h.getContentLength();
		// The header is written back as received, so a non-minimal length survives in the kept
		// octets.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(h.length() + cl);
		h.output(bos);
		bos.write(ASN1Header.readFully(is, cl));
		byte[] e = bos.toByteArray();
		Vector v = new Vector();
		// Elements are parsed from the kept copy, limited to cl octets. An element running past
		// them ends in EOFException.
		ByteArrayInputStream bis = new ByteArrayInputStream(e, h.length(), cl);
		while (bis.available() > 0)
			v.addElement(ASN1Utils.inputASN1Object(bis));
		elements = v;
		encoded = e;
	}

	public void output(OutputStream os)
	throws IOException {
		// A sequence read and not changed since is output from its kept octets.
		if (encoded != null) {
			os.write(encoded);
			return;
		}
		ASN1Header.output(os, identifier(), contentLength());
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
	 * Appends an element; a sequence that was read is output afresh from then on.
	 */
	public void addElement(ASN1Object o) {
		elements.addElement(o);
		// Dropping the kept octets makes output and length follow the elements. Nested elements
		// that were read still output their own kept octets.
		encoded = null;
	}

	public int size() {
		return elements.size();
	}

	public ASN1Object elementAt(int i) {
		return (ASN1Object)elements.elementAt(i);
	}

	/**
	 * The identifier octet, 0x30 for SEQUENCE.
	 */
	protected int identifier() {
		return 0x30;
	}

	/**
	 * Sum of the element lengths, each including its own header.
	 */
	private int contentLength() {
		int n = 0;
		for (int i = 0; i < elements.size(); i++)
			n += ((ASN1Object)elements.elementAt(i)).length();
		return n;
	}
}
