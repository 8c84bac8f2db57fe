/*
 * Offers DSA-with-SHA1 signatures by wrapping the library Signature in the shared SPI base.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Signature;

public final class DSASignatureSpi extends IxvetroSignatureSpi {
    public DSASignatureSpi() throws AlgorithmIdentifierException {
	super(Signature.getInstance(AlgID.dsaWithSHA1));
    }
}
