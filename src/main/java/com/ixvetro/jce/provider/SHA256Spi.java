/*
 * Message digest service handing IxvetroMessageDigestSpi a library digest for AlgID.sha_256; the
 * constructor throws if the identifier lookup fails.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

public final class SHA256Spi extends IxvetroMessageDigestSpi
{
    public SHA256Spi()
	throws AlgorithmIdentifierException
    {
	super(MessageDigest.getInstance(AlgID.sha_256));
    }
}
