package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;

/**
 * Implementation of the MacSpi for the HMAC-MD5 algorithm.
 */
public final class HmacMD5Spi extends IxvetroMacSpi {
    public HmacMD5Spi() {
	super(AlgID.hmacMD5);
    }

    protected int engineGetMacLength() {
	// HMAC-MD5 output is 16 bytes, the MD5 digest size.
	return 16;
    }
}
