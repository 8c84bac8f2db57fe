/*
 * NULL has no value. Reading checks for tag 5 with an empty body, and writing always emits the
 * fixed two octets 05 00.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NULL (tag 5), encoded 05 00.
 */
public class ASN1Null
implements ASN1Object {

	public ASN1Null() { }

	public ASN1Null(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		if (ASN1Header.inputContent(is, 5).length != 0)
			throw new IOException("ASN.1 NULL with content");
	}

	public void output(OutputStream os)
	throws IOException {
		os.write(0x05);
		os.write(0x00);
	}

	public int length() {
		return 2;
	}
}
