/*
 * Signature service handing IxvetroSignatureSpi a library engine for sha_1WithRSAEncryption; the
 * constructor throws if the identifier lookup fails.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Signature;

public final class RSAwithSHASpi extends IxvetroSignatureSpi
{
    public RSAwithSHASpi()
	throws AlgorithmIdentifierException
    {
	super(Signature.getInstance(AlgID.sha_1WithRSAEncryption));
    }
}
