package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.KeyPairGenerator;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

/**
 * Generates a new Diffie-Hellman group: a safe prime of the given size (1024 bits by default)
 * and a generator.
 */
public final class DHAlgorithmParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {

    private int size = 1024;
    private RandomBitsSource random;

    protected void engineInit(int size, SecureRandom random) {
	this.size = size;
	this.random = random == null ? RandomBitsSource.getDefault() :
	    new SRRandomBitsSource(random);
    }

    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
	throw new InvalidAlgorithmParameterException("Only a prime size is accepted");
    }

    protected AlgorithmParameters engineGenerateParameters() {
	DHParams p = KeyPairGenerator.generateDHParameters(size, random);
	try {
	    AlgorithmParameters params = AlgorithmParameters.getInstance("DiffieHellman", "Ixvetro");
	    params.init(new DHParameterSpec(p.getP(), p.getG()));
	    return params;
	} catch (Exception e) {
	    throw new IllegalStateException(e.toString());
	}
    }
}
