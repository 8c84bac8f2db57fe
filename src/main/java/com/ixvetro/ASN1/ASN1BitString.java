package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BIT STRING (tag 3), primitive form only. Bit 0 is the most significant bit of the first byte.
 */
public class ASN1BitString
implements ASN1Object {

	private byte[] value;
	private int unusedBits;

	/**
	 * A bit string of whole bytes (no unused bits).
	 */
	public ASN1BitString(byte[] bytes) {
		value = bytes;
		unusedBits = 0;
	}

	public ASN1BitString(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		byte[] c = ASN1Header.inputContent(is, 3);
		if (c.length == 0)
			throw new IOException("Empty ASN.1 BIT STRING");
		int unused = c[0] & 0xff;
		// The first content octet counts the unused bits in the last byte. It is at most 7, and
		// must be 0 when there are no bit bytes.
		if (unused > 7 || (unused != 0 && c.length == 1))
			throw new IOException("Bad unused bit count in ASN.1 BIT STRING");
		value = new byte[c.length - 1];
		System.arraycopy(c, 1, value, 0, value.length);
		unusedBits = unused;
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, 0x03, value.length + 1);
		os.write(unusedBits);
		os.write(value);
	}

	public int length() {
		// The extra octet is the unused-bits count written before the bit bytes.
		return ASN1Header.length(value.length + 1) + value.length + 1;
	}

	/**
	 * The bit bytes, without the unused-bits octet.
	 */
	public byte[] getValue() {
		return value;
	}

	public int bitLength() {
		// For example, two bit bytes with 3 unused bits give 16 - 3 = 13 bits.
		return 8 * value.length - unusedBits;
	}

	public boolean testBit(int i) {
		// Bit i is in byte i / 8, counted from the high end: bit 10 tests 0x20 of the second byte.
		// i must be below 8 * getValue().length.
		return (value[i / 8] & (0x80 >> (i % 8))) != 0;
	}

	/**
	 * Reads one BIT STRING and returns its bit bytes.
	 */
	public static byte[] inputValue(InputStream is)
	throws IOException {
		return new ASN1BitString(is).getValue();
	}
}
