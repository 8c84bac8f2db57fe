/*
 * Wraps a com.ixvetro.crypto.RSAPrivateKey as a plain JCE RSAPrivateKey under the fixed name
 * "RSA". It exposes only the modulus, the private exponent, the format, the encoding and the text;
 * unlike the other adapters, this class is not final.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * Adapter class that makes a com.ixvetro.crypto.RSAPrivateKey look like a
 * java.security.interfaces.RSAPrivateKey
 */

public class RSAPrivateKeyImpl implements RSAPrivateKey
{

	private com.ixvetro.crypto.RSAPrivateKey rsaPrivateKey;

	public RSAPrivateKeyImpl(com.ixvetro.crypto.RSAPrivateKey key) {
        rsaPrivateKey = key;
	}

	public BigInteger getModulus() {
        return rsaPrivateKey.getModulus();
	}

	/**
	 * Maps to the wrapped key's getExponent.
	 */
	public BigInteger getPrivateExponent() {
        return rsaPrivateKey.getExponent();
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

	com.ixvetro.crypto.RSAPrivateKey getIxvetroKey()
	{
		return rsaPrivateKey;
	}
}
