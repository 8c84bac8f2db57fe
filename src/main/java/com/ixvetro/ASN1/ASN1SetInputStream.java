package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the content of a SET (identifier 0x31).
 */
public class ASN1SetInputStream
extends ASN1ConstructedInputStream {

	public ASN1SetInputStream(InputStream in)
	throws IOException {
		// Universal tag 17 with the constructed bit gives identifier 0x31.
		super(in, 17, 0x00);
	}
}
