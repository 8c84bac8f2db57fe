package com.ixvetro.ASN1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * OBJECT IDENTIFIER (tag 6). Kept both as content octets and as dotted text; arcs may be of any
 * size. Equality is by value (the dotted text).
 */
public class ASN1ObjectID
implements ASN1Object {

	private String dotted;
	private byte[] content;

	private static final BigInteger FORTY = BigInteger.valueOf(40);
	private static final BigInteger EIGHTY = BigInteger.valueOf(80);

	/**
	 * From dotted text, e.g. "1.2.840.113549.1.1.1".
	 * @throws IllegalArgumentException if the text is not a valid OID
	 */
	public ASN1ObjectID(String dotted) {
		// Returning dots as tokens exposes empty arcs, so "1..2" and a leading or trailing dot are
		// rejected.
		StringTokenizer st = new StringTokenizer(dotted, ".", true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BigInteger first = null;
		int n = 0;
		boolean dot = true;
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (t.equals(".")) {
				if (dot)
					throw new IllegalArgumentException("Bad OID: " + dotted);
				dot = true;
				continue;
			}
			if (!dot)
				throw new IllegalArgumentException("Bad OID: " + dotted);
			dot = false;
			// Only ASCII digits pass, so signs and spaces are rejected before BigInteger parses
			// the arc.
			for (int i = 0; i < t.length(); i++)
				if (t.charAt(i) < '0' || t.charAt(i) > '9')
					throw new IllegalArgumentException("Bad OID: " + dotted);
			BigInteger arc = new BigInteger(t);
			if (n == 0) {
				// The first arc must be 0, 1 or 2.
				if (arc.compareTo(BigInteger.valueOf(2)) > 0)
					throw new IllegalArgumentException("Bad OID: " + dotted);
				first = arc;
			}
			else if (n == 1) {
				// Under arcs 0 and 1 the second arc must be below 40. Under 2 it may be any size,
				// e.g. 2.100 encodes as 180.
				if (first.intValue() < 2 && arc.compareTo(FORTY) >= 0)
					throw new IllegalArgumentException("Bad OID: " + dotted);
				encodeArc(bos, first.multiply(FORTY).add(arc));
			}
			else
				encodeArc(bos, arc);
			n++;
		}
		if (n < 2 || dot)
			throw new IllegalArgumentException("Bad OID: " + dotted);
		content = bos.toByteArray();
		// Dotted text is rebuilt from the encoding, so leading zeros vanish: "1.02.3" becomes
		// "1.2.3" and equals it.
		this.dotted = decode(content);
	}

	/**
	 * The arcs of base followed by arc.
	 */
	public ASN1ObjectID(ASN1ObjectID base, int arc) {
		this(base.dotted + "." + arc);
	}

	/**
	 * The arcs of base followed by arc1 and arc2.
	 */
	public ASN1ObjectID(ASN1ObjectID base, int arc1, int arc2) {
		this(base.dotted + "." + arc1 + "." + arc2);
	}

	public ASN1ObjectID(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		byte[] c = ASN1Header.inputContent(is, 6);
		// The content must be non-empty and end a subidentifier (high bit clear), so decode never
		// reads past the end.
		if (c.length == 0 || (c[c.length - 1] & 0x80) != 0)
			throw new IOException("Bad ASN.1 OBJECT IDENTIFIER encoding");
		content = c;
		dotted = decode(c);
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, 0x06, content.length);
		os.write(content);
	}

	public int length() {
		return ASN1Header.length(content.length) + content.length;
	}

	/**
	 * Dotted form, e.g. "2.5.29.15".
	 */
	public String toStringCompact() {
		return dotted;
	}

	public String toString() {
		return dotted;
	}

	public boolean equals(Object o) {
		return (o instanceof ASN1ObjectID) && dotted.equals(((ASN1ObjectID)o).dotted);
	}

	public int hashCode() {
		return dotted.hashCode();
	}

	// Helpers

	/** Writes one subidentifier in base 128, high bit set on all but the last octet. */
	private static void encodeArc(ByteArrayOutputStream bos, BigInteger v) {
		// Seven bits per octet, at least one octet: 0 gives 00, and 840 gives 86 48.
		int n = Math.max(1, (v.bitLength() + 6) / 7);
		for (int i = n - 1; i >= 0; i--) {
			int b = v.shiftRight(7 * i).intValue() & 0x7f;
			bos.write(i > 0 ? (b | 0x80) : b);
		}
	}

	/** Content octets (ending with a complete subidentifier) to dotted text. */
	private static String decode(byte[] c) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		boolean first = true;
		while (i < c.length) {
			long l = 0;
			BigInteger big = null;
			int b;
			do {
				b = c[i++] & 0xff;
				// Switches to BigInteger once another 7-bit shift could overflow the long.
				if (big == null && l >= (1L << 56))
					big = BigInteger.valueOf(l);
				if (big == null)
					l = (l << 7) | (b & 0x7f);
				else
					big = big.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
			} while ((b & 0x80) != 0);
			if (first) {
				// the first subidentifier holds 40 * arc1 + arc2
				first = false;
				// Values below 80 split by 40, e.g. 42 gives 1.2. From 80 up, the first arc is 2,
				// e.g. 180 gives 2.100.
				if (big == null && l < 80)
					sb.append(l / 40).append('.').append(l % 40);
				else
					sb.append("2.").append(big == null ? String.valueOf(l - 80) : big.subtract(EIGHTY).toString());
			}
			else
				sb.append('.').append(big == null ? String.valueOf(l) : big.toString());
		}
		return sb.toString();
	}
}
