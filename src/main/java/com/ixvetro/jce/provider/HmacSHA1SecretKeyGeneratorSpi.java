package com.ixvetro.jce.provider;

/**
 * SecretKeyGeneratorSpi for the keyed hash MAC algorithm based on SHA1
 *
 */
public final class HmacSHA1SecretKeyGeneratorSpi extends HmacSecretKeyGeneratorSpi {

    /**
     * Constructor
     */
    public HmacSHA1SecretKeyGeneratorSpi() {
	// Default key is 20 bytes, matching the 20-byte HMAC-SHA1 output.
	super(20, "HmacSHA1");
    }

}
