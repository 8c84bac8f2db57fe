package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the MacSpi for the HMAC-SHA1 algorithm.
 */
public final class HmacSHA1Spi extends IxvetroMacSpi {
    public HmacSHA1Spi() {
	super(AlgID.hmacSHA);
    }

    protected int engineGetMacLength() {
	// HMAC-SHA1 output is 20 bytes, the SHA-1 digest size.
	return 20;
    }
}
