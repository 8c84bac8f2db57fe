/*
 * Wraps a com.ixvetro.crypto.DSAPrivateKey so it satisfies the JCE DSAPrivateKey interface. It
 * forwards X, the format, the encoding and the text to the wrapped key and reports the fixed name
 * "DSA".
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;

/**
 * Adapter class that makes a com.ixvetro.crypto.DSAPrivateKey look like a
 * java.security.interfaces.DSAPrivateKey
 */

public final class DSAPrivateKeyImpl
                         implements java.security.interfaces.DSAPrivateKey
{
    private com.ixvetro.crypto.DSAPrivateKey dsaPrivateKey;

    public DSAPrivateKeyImpl(com.ixvetro.crypto.DSAPrivateKey key) {
        dsaPrivateKey = key;
    }

    public BigInteger getX() {
        return dsaPrivateKey.getX();
    }

    public String getAlgorithm() {
        return "DSA";
    }
    
    public String getFormat() {
        return dsaPrivateKey.getFormat();
    }
    
    public byte[] getEncoded() {
        return dsaPrivateKey.getEncoded();
    }
    
    /**
     * DSAParameterSpec implements DSAParams, so a new spec holding P, Q and G from the wrapped
     * parameters can be returned directly; it is rebuilt on each call.
     */
    public java.security.interfaces.DSAParams getParams() {
        com.ixvetro.crypto.DSAParams params = dsaPrivateKey.getParams();

        return new java.security.spec.DSAParameterSpec(params.getP(),
                                       params.getQ(), params.getG());
    }

    public String toString() {
        return dsaPrivateKey.toString();
    }

    com.ixvetro.crypto.DSAPrivateKey getIxvetroKey()
    {
        return dsaPrivateKey;
    }

}
