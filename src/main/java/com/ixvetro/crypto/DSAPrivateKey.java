package com.ixvetro.crypto;

import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A DSA private key; its encoding is a PrivateKeyInfo with the Dss-Parms as algorithm parameters
 * and x as an INTEGER.
 */
public class DSAPrivateKey extends DLKey implements PrivateKey
{
    public DSAPrivateKey(BigInteger x, DSAParams params)
    {
        super(AlgID.dsa, true, x, params);
    }

    public DSAPrivateKey(byte[] encoded) throws IOException
    {
        // The bytes must be a PrivateKeyInfo with Dss-Parms present, or an IOException follows.
        super(AlgID.dsa, true, new UnsyncByteArrayInputStream(encoded));
    }

    public BigInteger getX() { return value(); }

    /**
     * DLKey builds DSAParams for AlgID.dsa, so the cast holds.
     */
    public DSAParams getParams() { return (DSAParams)params(); }
}
