package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Any element, kept as identifier and content octets. Also used to write tagged elements, e.g.
 * identifier 0xA0 around the DER of an inner element for an EXPLICIT [0].
 */
public class ASN1Any
implements ASN1Object {

	private int identifier;
	private byte[] content;

	public ASN1Any(int identifier, byte[] content) {
		// Only the low eight bits are kept, so the identifier is always one octet, 0..255.
		this.identifier = identifier & 0xff;
		this.content = content;
	}

	public ASN1Any(InputStream is)
	throws IOException {
		input(is);
	}

	public void input(InputStream is)
	throws IOException {
		ASN1Header h = new ASN1Header(is);
		content = ASN1Header.readFully(is, h.getContentLength());
		identifier = h.getIdentifier();
	}

	public void output(OutputStream os)
	throws IOException {
		ASN1Header.output(os, identifier, content.length);
		os.write(content);
	}

	public int length() {
		// Header plus content. For example, 200 content octets give 3 + 200 = 203.
		return ASN1Header.length(content.length) + content.length;
	}

	/** The whole identifier octet. */
	public int getIdentifier() {
		return identifier;
	}

	public byte[] getContent() {
		return content;
	}
}
