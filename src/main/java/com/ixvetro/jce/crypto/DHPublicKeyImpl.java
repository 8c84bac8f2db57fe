/*
 * Wraps a com.ixvetro.crypto.DHPublicKey for use as a JCE DHPublicKey. It forwards Y, the format,
 * the encoding and the text to the wrapped key and reports the fixed name "DH"; the translator
 * builds these adapters and later unwraps them.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Adapter class that makes a com.ixvetro.crypto.DHPublicKey look like a
 * javax.crypto.interfaces.DHPublicKey
 */

public final class DHPublicKeyImpl implements DHPublicKey {

    private com.ixvetro.crypto.DHPublicKey dhPublicKey;

    public DHPublicKeyImpl(com.ixvetro.crypto.DHPublicKey key) {
        dhPublicKey = key;
    }

    public BigInteger getY() {
        return dhPublicKey.getY();
    }

    public String getAlgorithm() {
        return "DH";
    }
    
    public String getFormat() {
        return dhPublicKey.getFormat();
    }
    
    public byte[] getEncoded() {
        return dhPublicKey.getEncoded();
    }
    
    /**
     * A new spec is made on each call, holding only P and G from the wrapped parameters.
     */
    public DHParameterSpec getParams() {
        com.ixvetro.crypto.DHParams params = dhPublicKey.getParams();

        return new DHParameterSpec(params.getP(), params.getG());
    }

    public String toString() {
        return dhPublicKey.toString();
    }

    /**
     * Package-private, so only classes in this package can reach the wrapped key.
     */
    com.ixvetro.crypto.DHPublicKey getIxvetroKey()
    {
        return dhPublicKey;
    }
}
