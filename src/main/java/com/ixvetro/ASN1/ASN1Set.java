package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * SET (identifier 0x31), read and written as ASN1Sequence does; a set built with addElement keeps
 * its elements in insertion order (not sorted).
 */
public class ASN1Set
extends ASN1Sequence {

	public ASN1Set() { }

	public ASN1Set(InputStream is)
	throws IOException {
		super(is);
	}

	/**
	 * Only the identifier differs from ASN1Sequence, so reading requires 0x31 and building writes
	 * 0x31.
	 */
	protected int identifier() {
		return 0x31;
	}
}
