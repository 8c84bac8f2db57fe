package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * A Diffie-Hellman private key; its encoding is a PrivateKeyInfo with the DHParameter as algorithm parameters
 * and x as an INTEGER.
 */
public class DHPrivateKey implements PrivateKey
{
    private BigInteger x;
    private DHParams params;

    public DHPrivateKey(BigInteger x, DHParams params)
    {
        this.x = x;
        this.params = params;
    }

    public DHPrivateKey(InputStream in) throws IOException
    {
        ASN1Object[] info = KeyInfo.readPKCS8(in, AlgID.dhKeyAgreement);
        params = DHParams.from(info[0]);
        x = KeyInfo.integer(info[1]);
    }

    public BigInteger getX() { return x; }

    public DHParams getParams() { return params; }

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
        return KeyInfo.pkcs8(new AlgorithmIdentifier(AlgID.dhKeyAgreement.getOID(), params),
            new ASN1Integer(x));
    }

    public String toString()
    {
        return "Diffie-Hellman private key (" + getBitLength() + " bits)";
    }
}
