package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A DSA public key; its encoding is a SubjectPublicKeyInfo with the Dss-Parms as algorithm
 * parameters and y as an INTEGER.
 */
public class DSAPublicKey implements PublicKey
{
    private BigInteger y;
    private DSAParams params;

    public DSAPublicKey(BigInteger y, DSAParams params)
    {
        this.y = y;
        this.params = params;
    }

    public DSAPublicKey(byte[] encoded) throws IOException
    {
        ASN1Object[] info = KeyInfo.readSPKI(new UnsyncByteArrayInputStream(encoded), AlgID.dsa);
        params = DSAParams.from(info[0]);
        y = KeyInfo.integer(info[1]);
    }

    public BigInteger getY() { return y; }

    public DSAParams getParams() { return params; }

    public int getBitLength()
    {
        return params.getP().bitLength();
    }

    public String getFormat()
    {
        return "X.509";
    }

    public byte[] getEncoded()
    {
        return KeyInfo.spki(new AlgorithmIdentifier(AlgID.dsa.getOID(), params),
            new ASN1Integer(y));
    }

    public String toString()
    {
        return "DSA public key (" + getBitLength() + " bits)";
    }
}
