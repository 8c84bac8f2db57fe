/*
 * Wraps a com.ixvetro.crypto.RSAPrivateKey so it satisfies the JCE RSAPrivateCrtKey interface,
 * under the fixed name "RSA". It forwards the modulus, both exponents, both primes, their
 * exponents, the CRT coefficient, the format, the encoding and the text to the wrapped key. The
 * translator's RSA private-key paths all yield this adapter.
 */
package com.ixvetro.jce.crypto;

import com.ixvetro.crypto.RSAPrivateKey;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * Adapter class that makes a com.ixvetro.crypto.RSAPrivateKey look like a
 * java.security.interfaces.RSAPrivateCrtKey
 */

public final class RSAPrivateCrtKeyImpl
                         implements RSAPrivateCrtKey
{

	private RSAPrivateKey rsaPrivateKey;

	public RSAPrivateCrtKeyImpl(RSAPrivateKey key) {
        rsaPrivateKey = key;
	}

	public BigInteger getModulus() {
        return rsaPrivateKey.getModulus();
	}

	/**
	 * The JCE private exponent maps to the wrapped key's getExponent.
	 */
	public BigInteger getPrivateExponent() {
        return rsaPrivateKey.getExponent();
	}

	public BigInteger getCrtCoefficient() {
        return rsaPrivateKey.getCrtCoefficient();
    }

	public BigInteger getPrimeExponentP() {
        return rsaPrivateKey.getPrimeExponentP();
    }

	public BigInteger getPrimeExponentQ() {
        return rsaPrivateKey.getPrimeExponentQ();
    }

	public BigInteger getPrimeP() {
        return rsaPrivateKey.getPrimeP();
    }

	public BigInteger getPrimeQ() {
        return rsaPrivateKey.getPrimeQ();
    }

	public BigInteger getPublicExponent() {
        return rsaPrivateKey.getPublicExponent();
    }

	public String getAlgorithm() {
		return "RSA";
	}
	
	public String getFormat() {
        return rsaPrivateKey.getFormat();
	}
	
	public byte[] getEncoded() {
        return rsaPrivateKey.getEncoded();
	}

	public String toString() {
		return rsaPrivateKey.toString();
	}

	/**
	 * Package-private unwrap, used by the translator's cast-and-unwrap methods.
	 */
	RSAPrivateKey getIxvetroKey()
	{
		return rsaPrivateKey;
	}
}
