package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the AlgorithmParametersSpi for Blowfish algorithms.
 *
 */
public final class BlowfishAlgorithmParametersSpi extends IVAlgorithmParametersSpi {
    public BlowfishAlgorithmParametersSpi() {
	// The name and the CBC identifier are passed on; IVAlgorithmParametersSpi does the encoding.
	super("Blowfish", AlgID.blowfishCBC.getOID());
    }
}
