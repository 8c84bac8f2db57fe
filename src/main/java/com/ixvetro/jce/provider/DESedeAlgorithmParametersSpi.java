package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the AlgorithmParametersSpi for DESede algorithms.
 *
 */
public final class DESedeAlgorithmParametersSpi extends IVAlgorithmParametersSpi {
    public DESedeAlgorithmParametersSpi() {
	// The name and the triple DES CBC identifier are passed on; IVAlgorithmParametersSpi does the
	// encoding.
	super("DESede", AlgID.DES_EDE3_CBC.getOID());
    }
}
