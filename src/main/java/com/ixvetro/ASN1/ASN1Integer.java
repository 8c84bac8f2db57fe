/*
 * Holds an INTEGER both as a BigInteger and as its two's-complement content octets. Output writes
 * those octets, so a value that was read is written back exactly as received. A value built here
 * uses the minimal encoding.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * INTEGER (tag 2), two's complement.
 */
public class ASN1Integer
implements ASN1Object {

	private BigInteger value;
	private byte[] content;

	public ASN1Integer(BigInteger value) {
		this.value = value;
		// toByteArray gives the minimal two's-complement form. For example, 128 becomes 00 80, so
		// it is not read back as -128.
		content = value.toByteArray();
	}

	public ASN1Integer(long value) {
		this(BigInteger.valueOf(value));
	}

	public ASN1Integer(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		byte[] c = ASN1Header.inputContent(is, 2);
		// Zero content octets encode no number, so this case is rejected before the BigInteger is
		// built.
		if (c.length == 0)
			throw new IOException("Empty ASN.1 INTEGER");
		content = c;
		value = new BigInteger(c);
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, 0x02, content.length);
		os.write(content);
	}

	public int length() {
		return ASN1Header.length(content.length) + content.length;
	}

	public BigInteger getValue() {
		return value;
	}

	/**
	 * True if the value equals i.
	 */
	public boolean equals(int i) {
		// Compares by numeric value, so two encodings of the same number both match.
		return value.equals(BigInteger.valueOf(i));
	}

	/**
	 * Reads one INTEGER and returns its value.
	 */
	public static BigInteger inputValue(InputStream is)
	throws IOException {
		return new ASN1Integer(is).getValue();
	}
}
