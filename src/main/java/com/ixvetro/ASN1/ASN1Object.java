package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 value that can be read from and written to DER.
 */
public interface ASN1Object {

	/**
	 * Reads one whole element from the stream into this object.
	 */
	void input(InputStream is) throws IOException;

	/**
	 * Writes the DER encoding (header and content).
	 */
	void output(OutputStream os) throws IOException;

	/**
	 * Total encoded length in octets (header and content).
	 */
	int length();
}
