package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the AlgorithmParametersSpi for AES algorithms.
 *
 */
public final class AESAlgorithmParametersSpi extends IVAlgorithmParametersSpi {
    public AESAlgorithmParametersSpi() {
	// Every AES parameter object carries the AES-128 CBC OID.
	super("AES", AlgID.aes128_CBC.getOID());
    }
}
