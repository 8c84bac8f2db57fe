package com.ixvetro.jce.provider;

/**
 * SecretKeyGeneratorSpi for the keyed hash MAC algorithm based on MD5
 *
 */
public final class HmacMD5SecretKeyGeneratorSpi extends HmacSecretKeyGeneratorSpi {

    /**
     * Constructor
     */
    public HmacMD5SecretKeyGeneratorSpi() {
	// Default key is 16 bytes, matching the 16-byte HMAC-MD5 output.
	super(16, "HmacMD5");
    }

}
