package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A DSA private key; its encoding is a PrivateKeyInfo with the Dss-Parms as algorithm parameters
 * and x as an INTEGER.
 */
public class DSAPrivateKey implements PrivateKey
{
    private BigInteger x;
    private DSAParams params;

    public DSAPrivateKey(BigInteger x, DSAParams params)
    {
        this.x = x;
        this.params = params;
    }

    public DSAPrivateKey(byte[] encoded) throws IOException
    {
        ASN1Object[] info = KeyInfo.readPKCS8(new UnsyncByteArrayInputStream(encoded), AlgID.dsa);
        params = DSAParams.from(info[0]);
        x = KeyInfo.integer(info[1]);
    }

    public BigInteger getX() { return x; }

    public DSAParams getParams() { return params; }

    public int getBitLength()
    {
        return params.getP().bitLength();
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public byte[] getEncoded()
    {
        return KeyInfo.pkcs8(new AlgorithmIdentifier(AlgID.dsa.getOID(), params),
            new ASN1Integer(x));
    }

    public String toString()
    {
        return "DSA private key (" + getBitLength() + " bits)";
    }
}
