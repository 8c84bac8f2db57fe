package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MessageDigest;

/**
 * Exposes the library MD2 digest through the IxvetroMessageDigestSpi base.
 */
public final class MD2Spi
    extends IxvetroMessageDigestSpi {

    public MD2Spi()
        throws AlgorithmIdentifierException {
        super(MessageDigest.getInstance(AlgID.md2));
    }
}
