/*
 * Produces fresh DSA domain parameters with the toolkit's generator and returns them as a JCE
 * AlgorithmParameters object; each engineGenerateParameters call reads the size and random source
 * that engineInit stored.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DSAKeyPairGenerator;
import com.ixvetro.crypto.DSAParams;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Generates new DSA parameters (FIPS 186-2) for a modulus of 512 to 1024 bits, 1024 by default.
 */
public class DSAAlgorithmParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {

    int size = 1024;
    RandomBitsSource random;

    protected void engineInit(int size, SecureRandom random) {
	this.size = size;
	// A null SecureRandom falls back to the toolkit's default source; the size is stored without
	// any check here.
	this.random = random == null ? RandomBitsSource.getDefault() :
	    new SRRandomBitsSource(random);
    }

    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
	throw new InvalidAlgorithmParameterException("Only a size is accepted");
    }

    protected AlgorithmParameters engineGenerateParameters() {
	DSAParams p = DSAKeyPairGenerator.generateParameters(size, random);
	try {
	    // The parameters are wrapped by the "DSA" AlgorithmParameters engine of the provider
	    // registered as "Ixvetro"; a missing provider or a rejected spec becomes an
	    // IllegalStateException, because this engine method declares no checked exception.
	    AlgorithmParameters params = AlgorithmParameters.getInstance("DSA", "Ixvetro");
	    params.init(new DSAParameterSpec(p.getP(), p.getQ(), p.getG()));
	    return params;
	} catch (Exception e) {
	    throw new IllegalStateException(e.toString());
	}
    }
}
