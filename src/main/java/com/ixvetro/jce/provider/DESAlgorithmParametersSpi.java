package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the AlgorithmParametersSpi for DES algorithms.
 *
 */
public final class DESAlgorithmParametersSpi extends IVAlgorithmParametersSpi {
    public DESAlgorithmParametersSpi() {
	// DES parameters carry the desCBC OID and hold only an IV.
	super("DES", AlgID.desCBC.getOID());
    }
}
