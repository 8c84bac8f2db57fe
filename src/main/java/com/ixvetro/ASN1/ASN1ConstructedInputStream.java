package com.ixvetro.ASN1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the content octets of one constructed element. Octets are pulled from the parent only
 * as they are read, so once the content is used up (or terminate is called) the parent is
 * positioned just after the element. One octet may be held as look-ahead for getCurrentTag.
 */
public class ASN1ConstructedInputStream
extends InputStream {

	private InputStream in;
	private int remaining;		// content octets not yet pulled from the parent
	private int peek = -1;		// look-ahead octet, -1 when none

	/**
	 * Reads the header of any constructed element.
	 */
	public ASN1ConstructedInputStream(InputStream in)
	throws IOException {
		this.in = in;
		ASN1Header h = new ASN1Header(in);
		if (!h.isConstructed())
			throw new IOException("Expected constructed element, got identifier 0x" +
				Integer.toHexString(h.getIdentifier()));
		remaining = h.getContentLength();
	}

	/**
	 * Reads the header of a context-specific constructed element [tag].
	 */
	public ASN1ConstructedInputStream(InputStream in, int tag)
	throws IOException {
		this(in, tag, 0x80);
	}

	/**
	 * Reads the header of a constructed element of the given tag number and class
	 * (0x00 universal, 0x80 context-specific, ...).
	 */
	protected ASN1ConstructedInputStream(InputStream in, int tag, int tagClass)
	throws IOException {
		this.in = in;
		ASN1Header h = new ASN1Header(in);
		// Class bits, the constructed bit 0x20 and the tag number. For example, context-specific
		// [3] gives 0x80 | 0x20 | 3 = 0xA3.
		int expected = (tagClass & 0xc0) | 0x20 | (tag & 0x1f);
		if (h.getIdentifier() != expected)
			throw new IOException("Expected identifier 0x" + Integer.toHexString(expected) +
				", got 0x" + Integer.toHexString(h.getIdentifier()));
		remaining = h.getContentLength();
	}

	public int read()
	throws IOException {
		// A peeked octet was already counted off remaining, so it is returned without touching the
		// parent.
		if (peek >= 0) {
			int b = peek;
			peek = -1;
			return b;
		}
		if (remaining <= 0)
			return -1;
		int b = in.read();
		if (b < 0)
			throw new EOFException("Unexpected end of constructed ASN.1 element");
		remaining--;
		return b;
	}

	public int read(byte[] b, int off, int len)
	throws IOException {
		if (off < 0 || len < 0 || len > b.length - off)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;
		int n = 0;
		if (peek >= 0) {
			b[off++] = (byte)peek;
			peek = -1;
			len--;
			n++;
		}
		// Never pulls past this element's content, so the parent ends up just after the element.
		if (len > remaining)
			len = remaining;
		if (len > 0) {
			int r = in.read(b, off, len);
			if (r < 0)
				throw new EOFException("Unexpected end of constructed ASN.1 element");
			remaining -= r;
			n += r;
		}
		// Returns -1 only when no octet was delivered and the content is used up.
		return n == 0 ? -1 : n;
	}

	/**
	 * True while content octets remain.
	 */
	public boolean hasMoreData()
	throws IOException {
		return peek >= 0 || remaining > 0;
	}

	/**
	 * Tag number of the next element in the content, without consuming it; -1 at the end.
	 */
	public int getCurrentTag()
	throws IOException {
		if (peek < 0) {
			if (remaining <= 0)
				return -1;
			// read() takes the octet from the parent. Holding it in peek makes it the next octet
			// read, so the element's header stays whole for its reader.
			peek = read();
		}
		// Class and constructed bits are dropped, so context-specific [3] and universal tag 3 both
		// give 3.
		return peek & 0x1f;
	}

	/**
	 * Rewrites the identifier of the next element to universal class with the given tag number,
	 * keeping its constructed bit. Used to read IMPLICIT tagged elements.
	 */
	public void setCurrentTag(int tag)
	throws IOException {
		if (getCurrentTag() < 0)
			throw new EOFException("No element to retag");
		// The class bits are cleared. For example, an IMPLICIT [1] primitive 0x81 retagged to 2
		// becomes 0x02, an INTEGER.
		peek = (peek & 0x20) | (tag & 0x1f);
	}

	/**
	 * Ends this stream; all content must have been read.
	 */
	public void terminate()
	throws IOException {
		terminate(false);
	}

	/**
	 * Ends this stream. With skipRest the unread content is read and discarded, otherwise unread
	 * content is an error.
	 */
	public void terminate(boolean skipRest)
	throws IOException {
		if (!skipRest) {
			if (hasMoreData())
				throw new IOException("Unexpected data at end of constructed ASN.1 element");
			return;
		}
		// The peeked octet is already counted off remaining, so clearing it discards it.
		peek = -1;
		// Discards in chunks of at most 4096 octets. With nothing remaining, the buffer is empty
		// and the loop does not run.
		byte[] buf = new byte[Math.min(remaining, 4096)];
		while (remaining > 0)
			read(buf, 0, Math.min(remaining, buf.length));
	}
}
