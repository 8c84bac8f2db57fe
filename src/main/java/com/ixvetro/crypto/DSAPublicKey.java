package com.ixvetro.crypto;

import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A DSA public key; its encoding is a SubjectPublicKeyInfo with the Dss-Parms as algorithm
 * parameters and y as an INTEGER.
 */
public class DSAPublicKey extends DLKey implements PublicKey
{
    public DSAPublicKey(BigInteger y, DSAParams params)
    {
        super(AlgID.dsa, false, y, params);
    }

    public DSAPublicKey(byte[] encoded) throws IOException
    {
        // The bytes must be a SubjectPublicKeyInfo with Dss-Parms present, or an IOException
        // follows.
        super(AlgID.dsa, false, new UnsyncByteArrayInputStream(encoded));
    }

    public BigInteger getY() { return value(); }

    /**
     * DLKey builds DSAParams for AlgID.dsa, so the cast holds.
     */
    public DSAParams getParams() { return (DSAParams)params(); }
}
