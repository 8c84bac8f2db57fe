package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * A Diffie-Hellman public key; its encoding is a SubjectPublicKeyInfo with the DHParameter as algorithm
 * parameters and y as an INTEGER.
 */
public class DHPublicKey implements PublicKey
{
    private BigInteger y;
    private DHParams params;

    public DHPublicKey(BigInteger y, DHParams params)
    {
        this.y = y;
        this.params = params;
    }

    public DHPublicKey(InputStream in) throws IOException
    {
        ASN1Object[] info = KeyInfo.readSPKI(in, AlgID.dhKeyAgreement);
        params = DHParams.from(info[0]);
        y = KeyInfo.integer(info[1]);
    }

    public BigInteger getY() { return y; }

    public DHParams getParams() { return params; }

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
        return KeyInfo.spki(new AlgorithmIdentifier(AlgID.dhKeyAgreement.getOID(), params),
            new ASN1Integer(y));
    }

    public String toString()
    {
        return "Diffie-Hellman public key (" + getBitLength() + " bits)";
    }
}
