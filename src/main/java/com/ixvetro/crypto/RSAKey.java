package com.ixvetro.crypto;

import java.math.BigInteger;

/**
 * An RSA public or private key: the modulus and the exponent that the key applies.
 */
public interface RSAKey
{
    BigInteger getModulus();

    /**
     * The public exponent for a public key and the private exponent for a private key;
     * RSA.performOp applies this one.
     */
    BigInteger getExponent();
}
