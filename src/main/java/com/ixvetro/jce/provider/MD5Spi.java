package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

/**
 * Exposes the library MD5 digest through the IxvetroMessageDigestSpi base.
 */
public final class MD5Spi
    extends IxvetroMessageDigestSpi {

    public MD5Spi()
        throws AlgorithmIdentifierException {
        super(MessageDigest.getInstance(AlgID.md5));
    }
}
