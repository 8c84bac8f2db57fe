package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the content of a SEQUENCE (identifier 0x30).
 */
public class ASN1SequenceInputStream
extends ASN1ConstructedInputStream {

	public ASN1SequenceInputStream(InputStream in)
	throws IOException {
		// Universal tag 16 with the constructed bit gives identifier 0x30.
		super(in, 16, 0x00);
	}
}
