/*
 * Wraps a com.ixvetro.crypto.DHPrivateKey so it can be passed where the JCE DHPrivateKey interface
 * is expected. It forwards X, the format, the encoding and the text to the wrapped key, and always
 * reports the fixed name "DH".
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;

/**
 * Adapter class that makes a com.ixvetro.crypto.DHPrivateKey look like a
 * javax.crypto.interfaces.DHPrivateKey
 */

public final class DHPrivateKeyImpl 
                         implements javax.crypto.interfaces.DHPrivateKey
{

    private com.ixvetro.crypto.DHPrivateKey dhPrivateKey;

    public DHPrivateKeyImpl(com.ixvetro.crypto.DHPrivateKey key) {
        dhPrivateKey = key;
    }

    public BigInteger getX() {
        return dhPrivateKey.getX();
    }

    public String getAlgorithm() {
        return "DH";
    }
    
    public String getFormat() {
        return dhPrivateKey.getFormat();
    }
    
    public byte[] getEncoded() {
        return dhPrivateKey.getEncoded();
    }
    
    /**
     * Builds a fresh spec on every call, using only P and G from the wrapped parameters.
     */
    public javax.crypto.spec.DHParameterSpec getParams() {
        com.ixvetro.crypto.DHParams params = dhPrivateKey.getParams();

        return new javax.crypto.spec.DHParameterSpec(params.getP(),
                                                     params.getG());
    }

    public String toString() {
        return dhPrivateKey.toString();
    }

    /**
     * Package-private unwrap, used by the translator after an instanceof check.
     */
    com.ixvetro.crypto.DHPrivateKey getIxvetroKey()
    {
        return dhPrivateKey;
    }
}
