/*
 * Supplies DSA key pair generation through the JCA. Every initialize path ends in
 * initialize(DSAParams, SecureRandom). That method copies p, q and g into library DSA parameters,
 * sets the random source and algorithm identifier on the inherited kpg, and marks the generator
 * initialized. The modLen path either generates fresh parameters or takes the built-in set for
 * 512, 768 or 1024 bits.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.KeyPairGenerator;
import com.ixvetro.crypto.RandomBitsSource;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.interfaces.DSAKeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSAKeyPairGeneratorSpi
  extends IxvetroKeyPairGeneratorSpi implements DSAKeyPairGenerator {

    public DSAKeyPairGeneratorSpi() throws AlgorithmIdentifierException {
	super(KeyPairGenerator.getInstance(AlgID.dsa));
    }

    // 1024 bits, the largest that SHA1withDSA and the built-in DSA parameters take.
    int defaultKeySize() {
	return 1024;
    }

    // Initializes with DSAParams object.
    public void initialize(AlgorithmParameterSpec p, SecureRandom r)
      throws InvalidAlgorithmParameterException {
	  
	// DSAParameterSpec implements DSAParams, so a standard spec passes this check.
	if (p instanceof DSAParams) {
	    initialize((DSAParams)p, r);
	} else {
	    throw new InvalidAlgorithmParameterException(
				 "Invalid AlgorithmParameterSpec: "+p);
	}

    }

    // Implements the DSAKeyPairGenerator
    public void initialize(DSAParams p, SecureRandom r)
      throws InvalidParameterException {

	try {
	    com.ixvetro.crypto.DSAParams dsaParams =
	      new com.ixvetro.crypto.DSAParams(p.getP(), p.getQ(), p.getG());

	    // A null SecureRandom falls back to the library's default bit source.
	    kpg.setRandomBitsSource(r==null? RandomBitsSource.getDefault() :
	      new SRRandomBitsSource(r));

	    kpg.setAlgID(new
			 AlgorithmIdentifier(AlgID.dsa.getOID(), dsaParams));

	    initialized = true;
	} catch (AlgorithmIdentifierException e) {
	    // The identifier error is rethrown as the unchecked exception that the DSAKeyPairGenerator
	    // interface declares.
	    throw new InvalidParameterException(e.toString());
	}
      }

    // Initializes with modLen and option for parameter generation.
    public void initialize(int modLen, boolean genParam, SecureRandom r)
      throws InvalidParameterException {

	com.ixvetro.crypto.DSAParams dsaParams;

	if (genParam) {
	    dsaParams = com.ixvetro.crypto.DSAKeyPairGenerator.generateParameters(modLen,
	      r == null ? RandomBitsSource.getDefault() :
	      new SRRandomBitsSource(r));
	} else if (modLen == 512 || modLen == 768 || modLen == 1024) {
	    // Without generation, only these three sizes have stored parameters, so modLen 2048 with
	    // genParam false fails below.
	    dsaParams = com.ixvetro.crypto.DSAKeyPairGenerator.getParameters(modLen, null);
	} else {
	    throw new InvalidParameterException(
			"No default DSA parameters for the modLen specified: "+modLen);
	}

	DSAParameterSpec spec = new DSAParameterSpec(dsaParams.getP(),
						     dsaParams.getQ(),
						     dsaParams.getG());
	
	// The cast is valid because DSAParameterSpec implements DSAParams, which sends both cases
	// through the common path.
	initialize((DSAParams)spec, r);
    }

}
