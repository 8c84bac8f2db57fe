/*
 * Reads and writes one BOOLEAN element. Reading takes any nonzero content octet as true, and
 * writing always emits exactly three octets: 01 01 FF or 01 01 00.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BOOLEAN (tag 1); true is written as 0xFF.
 */
public class ASN1Boolean
implements ASN1Object {

	private boolean value;

	public ASN1Boolean(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		byte[] c = ASN1Header.inputContent(is, 1);
		// Exactly one content octet is required, so an empty or longer body is rejected.
		if (c.length != 1)
			throw new IOException("Bad ASN.1 BOOLEAN length " + c.length);
		value = c[0] != 0;
	}

	public void output(OutputStream os)
	throws IOException {
		os.write(0x01);
		os.write(0x01);
		os.write(value ? 0xff : 0x00);
	}

	public int length() {
		return 3;
	}

	public boolean getValue() {
		return value;
	}

	/**
	 * Reads one BOOLEAN and returns its value.
	 */
	public static boolean inputValue(InputStream is)
	throws IOException {
		return new ASN1Boolean(is).getValue();
	}
}
