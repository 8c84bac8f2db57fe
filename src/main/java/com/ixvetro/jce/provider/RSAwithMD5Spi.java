/*
 * Signature service handing IxvetroSignatureSpi a library engine for md5WithRSAEncryption; the
 * constructor throws if the identifier lookup fails.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Signature;

public final class RSAwithMD5Spi extends IxvetroSignatureSpi
{
    public RSAwithMD5Spi()
	throws AlgorithmIdentifierException
    {
	super(Signature.getInstance(AlgID.md5WithRSAEncryption));
    }
}
