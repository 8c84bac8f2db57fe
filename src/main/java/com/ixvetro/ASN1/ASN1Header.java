package com.ixvetro.ASN1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Identifier octet and definite length octets of one element. Only low tag numbers (0..30) and
 * lengths of up to four length octets are supported.
 */
public class ASN1Header {

	private int identifier;
	private int contentLength;
	private byte[] encoded; // header octets, as received

	/**
	 * Reads an identifier octet and the length octets.
	 */
	public ASN1Header(InputStream is)
	throws IOException {
		int id = is.read();
		if (id < 0)
			throw new EOFException("End of input reading ASN.1 identifier");
		// All five low bits set marks the high tag number form.
		if ((id & 0x1f) == 0x1f)
			throw new IOException("High tag number form not supported");
		int b = is.read();
		if (b < 0)
			throw new EOFException("End of input reading ASN.1 length");
		int len;
		int n = 0;
		if (b < 0x80)
			len = b;
		else {
			n = b & 0x7f;
			if (n == 0)
				throw new IOException("Indefinite length not supported");
			if (n > 4)
				throw new IOException("ASN.1 length too large");
			len = 0;
			for (int i = 0; i < n; i++) {
				int c = is.read();
				if (c < 0)
					throw new EOFException("End of input reading ASN.1 length");
				// Lengths must fit a positive int: at most four octets, and with four the first
				// must be below 0x80, so the largest is 0x7FFFFFFF.
				if (i == 0 && n == 4 && c >= 0x80)
					throw new IOException("ASN.1 length too large");
				len = (len << 8) | c;
			}
		}
		identifier = id;
		contentLength = len;
		// keep the octets as received (a non-minimal length is output unchanged)
		encoded = new byte[2 + n];
		encoded[0] = (byte)id;
		encoded[1] = (byte)b;
		// Rebuilding n octets from len reproduces them exactly, leading zeros included: 82 00 05
		// stays three length octets.
		for (int i = n - 1, l = len; i >= 0; i--, l >>>= 8)
			encoded[2 + i] = (byte)l;
	}

	public int length() {
		return encoded.length;
	}

	public void output(OutputStream os)
	throws IOException {
		os.write(encoded);
	}

	public int getIdentifier() {
		return identifier;
	}

	/** Tag number: the low five bits of the identifier. */
	public int getTag() {
		return identifier & 0x1f;
	}

	public boolean isConstructed() {
		return (identifier & 0x20) != 0;
	}

	public int getContentLength() {
		return contentLength;
	}

	/**
	 * Writes an identifier octet and the DER length octets.
	 */
	public static void output(OutputStream os, int identifier, int contentLength)
	throws IOException {
		os.write(identifier & 0xff);
		// Short form below 128. Otherwise 0x80 | count is followed by big-endian octets, e.g. 300
		// gives 82 01 2C.
		if (contentLength < 0x80)
			os.write(contentLength);
		else {
			// length() counts the identifier and the count octet, so subtracting 2 leaves the
			// number of length octets.
			int n = length(contentLength) - 2;
			os.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				os.write(contentLength >>> (8 * i));
		}
	}

	/**
	 * Number of header octets for a content length, with a one-octet identifier.
	 */
	public static int length(int contentLength) {
		// For example, 127 gives 2, 128 gives 3 and 65536 gives 5.
		if (contentLength < 0x80)
			return 2;
		if (contentLength < 0x100)
			return 3;
		if (contentLength < 0x10000)
			return 4;
		if (contentLength < 0x1000000)
			return 5;
		return 6;
	}

	// Package helpers

	/**
	 * Reads exactly len octets.
	 */
	static byte[] readFully(InputStream is, int len)
	throws IOException {
		// readNBytes returns fewer octets only at end of input, which is reported as EOF.
		byte[] b = is.readNBytes(len);
		if (b.length != len)
			throw new EOFException("Unexpected end of ASN.1 content");
		return b;
	}

	/**
	 * Reads a primitive element with the given tag number and returns its content octets.
	 */
	static byte[] inputContent(InputStream is, int tag)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		// Only the tag number is compared, so any class with that number is accepted.
		if (h.getTag() != tag)
			throw new IOException("Expected ASN.1 tag " + tag + ", got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		if (h.isConstructed())
			throw new IOException("Constructed encoding of ASN.1 tag " + tag + " not supported");
		return readFully(is, h.getContentLength());
	}
}
