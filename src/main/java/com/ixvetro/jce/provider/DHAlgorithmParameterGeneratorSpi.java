package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.KeyPairGenerator;

import java.security.AlgorithmParameters;

import javax.crypto.spec.DHParameterSpec;

/**
 * Generates a new Diffie-Hellman group: a safe prime of the given size (1024 bits by default)
 * and a generator. It is initialised as the DSA generator is.
 */
public final class DHAlgorithmParameterGeneratorSpi extends DSAAlgorithmParameterGeneratorSpi {

    protected AlgorithmParameters engineGenerateParameters() {
	// size and random come from the inherited DSA-style initialisation.
	DHParams p = KeyPairGenerator.generateDHParameters(size, random);
	try {
	    // Needs the provider named Ixvetro to be installed. Every failure becomes unchecked, since
	    // this method declares no checked exceptions.
	    AlgorithmParameters params = AlgorithmParameters.getInstance("DiffieHellman", "Ixvetro");
	    params.init(new DHParameterSpec(p.getP(), p.getG()));
	    return params;
	} catch (Exception e) {
	    throw new IllegalStateException(e.toString());
	}
    }
}
