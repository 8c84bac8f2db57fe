/*
 * Generates random HMAC secret keys. Their byte length is a fixed default unless a key size was
 * given. engineInit records the random source and the length, with -1 meaning the default.
 * engineGenerateKey fills a new array of that length and wraps it as a SecretKeyImpl under
 * algName. Parameter specs are rejected.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * This is a base class for generating secret keys the keyed hash MACs
 *
 */
public abstract class HmacSecretKeyGeneratorSpi extends IxvetroKeyGeneratorSpi {


    /**
     * Constructor
     *
     */
    protected HmacSecretKeyGeneratorSpi(int defaultKeyLength, String algName) {

	super(null, algName);

	this.defaultKeyLength = defaultKeyLength;
    }

    private int defaultKeyLength;

    public void engineInit(SecureRandom random) {
	this.random = random == null? RandomBitsSource.getDefault() :
	  new SRRandomBitsSource(random);
	// -1 tells engineGenerateKey to fall back to defaultKeyLength.
	this.length = -1;
	initialized = true;
    }

    public void
      engineInit(int keysize, SecureRandom random) {
	this.random = random == null? RandomBitsSource.getDefault() :
	  new SRRandomBitsSource(random);
	// keysize counts bits, as the JCA says; length counts the bytes of each generated key.
	this.length = (keysize + 7) / 8;
	// The byte length above rounds up: keysize 128 gives 16, 129 gives 17, and 0 gives an empty
	// key.
	initialized = true;
    }

    public void engineInit(AlgorithmParameterSpec p, SecureRandom r)
      throws InvalidAlgorithmParameterException {

	throw new InvalidAlgorithmParameterException("Method not supported");
    }
    


    public SecretKey engineGenerateKey() {
	
	// Before any init, or after engineInit(SecureRandom), the length becomes the default, for
	// example 20 bytes when a subclass passes 20.
	if (!initialized || length < 0) length = defaultKeyLength;
	
	// With no source recorded, as before any init, the default source supplies this key's bytes.
	if (random == null) {
	    return new SecretKeyImpl(
		    new SymmetricKey
		    (RandomBitsSource.getDefault().randomBytes(new byte[length])),
		     algName);
	} else {
	    return new SecretKeyImpl(
		     new SymmetricKey
		    (random.randomBytes(new byte[length])), algName);
	}

    }

}
