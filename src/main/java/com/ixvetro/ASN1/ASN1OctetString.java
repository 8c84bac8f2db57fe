/*
 * Wraps the content octets of a primitive OCTET STRING. The constructor stores the given array
 * without copying it. Output writes the DER header and then those octets.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OCTET STRING (tag 4), primitive form only.
 */
public class ASN1OctetString
implements ASN1Object {

	private byte[] value;

	public ASN1OctetString(byte[] value) {
		this.value = value;
	}

	public ASN1OctetString(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		value = ASN1Header.inputContent(is, 4);
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, 0x04, value.length);
		os.write(value);
	}

	public int length() {
		return ASN1Header.length(value.length) + value.length;
	}

	public byte[] getValue() {
		return value;
	}

	/**
	 * Reads one OCTET STRING and returns its content octets.
	 */
	public static byte[] inputValue(InputStream is)
	throws IOException {
		// Reads the content directly without building an object. The same tag and primitive-form
		// checks apply.
		return ASN1Header.inputContent(is, 4);
	}
}
