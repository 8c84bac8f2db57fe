/*
 * Wraps a com.ixvetro.crypto.DSAPublicKey so it satisfies the JCE DSAPublicKey interface. It
 * forwards Y, the format, the encoding and the text to the wrapped key and reports the fixed name
 * "DSA".
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.DSAPublicKey;

/**
 * Adapter class that makes a com.ixvetro.crypto.DSAPublicKey look like a
 * java.security.interfaces.DSAPublicKey
 */

public final class DSAPublicKeyImpl implements DSAPublicKey {

    private com.ixvetro.crypto.DSAPublicKey dsaPublicKey;

    public DSAPublicKeyImpl(com.ixvetro.crypto.DSAPublicKey key) {
        dsaPublicKey = key;
    }

    public BigInteger getY() {
        return dsaPublicKey.getY();
    }

    public String getAlgorithm() {
        return "DSA";
    }
    
    public String getFormat() {
        return dsaPublicKey.getFormat();
    }
    
    public byte[] getEncoded() {
        return dsaPublicKey.getEncoded();
    }
    
    /**
     * Returns a DSAParameterSpec, which implements DSAParams, rebuilt from P, Q and G on every
     * call.
     */
    public java.security.interfaces.DSAParams getParams() {
        com.ixvetro.crypto.DSAParams params = dsaPublicKey.getParams();

        return new java.security.spec.DSAParameterSpec(params.getP(),
                                          params.getQ(), params.getG());
    }

    public String toString() {
        return dsaPublicKey.toString();
    }

    /**
     * Unlike the other adapters' unwrap methods this one is public, so code outside the package
     * can also reach the wrapped key.
     */
    public com.ixvetro.crypto.DSAPublicKey getIxvetroKey() {
        return dsaPublicKey;
    }
}
