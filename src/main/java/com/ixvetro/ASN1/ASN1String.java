package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The character string types: UTF8String (12), NumericString (18), PrintableString (19),
 * T61String (20), IA5String (22), VisibleString (26), UniversalString (28), BMPString (30).
 */
public class ASN1String
implements ASN1Object {

	private int tag;
	private String value;
	private byte[] content;

	/**
	 * @throws IllegalArgumentException if tag is not a string tag
	 */
	public ASN1String(int tag, String value) {
		if (!isStringTag(tag))
			throw new IllegalArgumentException("Not an ASN.1 string tag: " + tag);
		this.tag = tag;
		this.value = value;
		// Content octets are computed once here and reused by output and length.
		content = value.getBytes(charset(tag));
	}

	public ASN1String(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		int t = h.getTag();
		// Only the tag number is checked, so any class with a string tag number is read as a
		// string.
		if (!isStringTag(t))
			throw new IOException("Expected ASN.1 string, got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		if (h.isConstructed())
			throw new IOException("Constructed ASN.1 string not supported");
		// Received octets are kept and output unchanged, even where decoding to value changed
		// characters.
		byte[] c = ASN1Header.readFully(is, h.getContentLength());
		tag = t;
		content = c;
		value = new String(c, charset(t));
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, tag, content.length);
		os.write(content);
	}

	public int length() {
		return ASN1Header.length(content.length) + content.length;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The string type's tag number, e.g. 19 for PrintableString.
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * Whether a tag number is one of the string types handled here.
	 */
	public static boolean isStringTag(int tag) {
		switch (tag) {
		case 12: case 18: case 19: case 20: case 22: case 26: case 28: case 30:
			return true;
		default:
			return false;
		}
	}

	/**
	 * BMPString takes two octets per character and UniversalString four.
	 */
	private static Charset charset(int tag) {
		switch (tag) {
		case 12:
			return Charset.forName("UTF-8");
		case 30:
			return Charset.forName("UTF-16BE");
		case 28:
			return Charset.forName("UTF-32BE");
		default:
			// NumericString, PrintableString, T61String, IA5String and VisibleString map octets to
			// characters one to one.
			return Charset.forName("ISO-8859-1");
		}
	}
}
