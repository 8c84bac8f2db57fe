/*
 * Sets up the toolkit's Diffie-Hellman key pair generator, kpg from the base class, with the prime
 * and base of a DHParameterSpec, passed inside an algorithm identifier; generating the pair is
 * left to the base class.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.KeyPairGenerator;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGeneratorSpi extends IxvetroKeyPairGeneratorSpi {

    public DHKeyPairGeneratorSpi() throws AlgorithmIdentifierException {
	super(KeyPairGenerator.getInstance(AlgID.dhKeyAgreement));
    }

    // Initializes with the group of a DHParameterSpec.
    public void initialize(AlgorithmParameterSpec p, SecureRandom r)
      throws InvalidAlgorithmParameterException {
	// Any other spec, null included, is rejected before kpg is changed.
	if (!(p instanceof DHParameterSpec))
	    throw new InvalidAlgorithmParameterException(
				 "Invalid AlgorithmParameterSpec: "+p);
	DHParams dhParams = new DHParams(((DHParameterSpec)p).getP(),
					 ((DHParameterSpec)p).getG(), null);
	// A null SecureRandom falls back to the toolkit's default random source.
	kpg.setRandomBitsSource(r == null ? RandomBitsSource.getDefault() :
				new SRRandomBitsSource(r));
	try {
	    kpg.setAlgID(new AlgorithmIdentifier(AlgID.dhKeyAgreement.getOID(), dhParams));
	} catch (AlgorithmIdentifierException e) {
	    throw new InvalidAlgorithmParameterException(e.toString());
	}
	// Set only after the identifier was accepted, so a failed call leaves the flag as it was.
	initialized = true;
    }
}
