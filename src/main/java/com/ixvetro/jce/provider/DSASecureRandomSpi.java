package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DSARandomBitsSource;

/**
 * Implementation of the SecureRandomSpi for DSA.
 *
 */
public final class DSASecureRandomSpi extends IxvetroSecureRandomSpi {
    /**
     * Constructor
     *
     */
    public DSASecureRandomSpi() {
	// Wraps a DSARandomBitsSource, built with false, as this SPI's source.
	super(new DSARandomBitsSource(false));
    }
}
