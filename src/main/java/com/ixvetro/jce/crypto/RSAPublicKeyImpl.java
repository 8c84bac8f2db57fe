/*
 * Wraps a com.ixvetro.crypto.RSAPublicKey as a JCE RSAPublicKey. It forwards the modulus, the
 * format, the encoding and the text to the wrapped key and reports the fixed name "RSA".
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * Adapter class that makes a com.ixvetro.crypto.RSAPublicKey look like a
 * java.security.interfaces.RSAPublicKey
 */

public final class RSAPublicKeyImpl implements RSAPublicKey {

    private com.ixvetro.crypto.RSAPublicKey rsaPublicKey;

    public RSAPublicKeyImpl(com.ixvetro.crypto.RSAPublicKey key) {
        rsaPublicKey = key;
    }

    public BigInteger getModulus() {
        return rsaPublicKey.getModulus();
    }

    /**
     * The JCE public exponent comes from the wrapped key's getExponent.
     */
    public BigInteger getPublicExponent() {
        return rsaPublicKey.getExponent();
    }

    public String getAlgorithm() {
        return "RSA";
    }
    
    public String getFormat() {
        return rsaPublicKey.getFormat();
    }
    
    public byte[] getEncoded() {
        return rsaPublicKey.getEncoded();
    }

    public String toString() {
        return rsaPublicKey.toString();
    }

    /**
     * Package-private; the translator uses it to unwrap after confirming the type.
     */
    com.ixvetro.crypto.RSAPublicKey getIxvetroKey()
    {
        return rsaPublicKey;
    }
}
