package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Diffie-Hellman parameters. They encode as the PKCS#3 DHParameter ::= SEQUENCE { prime INTEGER,
 * base INTEGER, privateValueLength INTEGER OPTIONAL }. The order of the subgroup, q, that the
 * key factory hands in is neither kept nor encoded.
 */
public class DHParams implements ASN1Object
{
    private BigInteger p, g;

    public DHParams(BigInteger p, BigInteger g, BigInteger q)
    {
        this.p = p;
        this.g = g;
    }

    public DHParams(InputStream in) throws IOException
    {
        input(in);
    }

    public BigInteger getP() { return p; }

    public BigInteger getG() { return g; }

    public void input(InputStream in) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        // Only prime and base are read. A privateValueLength, if present, is ignored and is not
        // written back by output.
        p = KeyInfo.integer(seq, 0);
        g = KeyInfo.integer(seq, 1);
    }

    public void output(OutputStream out) throws IOException
    {
        KeyInfo.sequence(new BigInteger[] { p, g }).output(out);
    }

    public int length()
    {
        return KeyInfo.sequence(new BigInteger[] { p, g }).length();
    }

    /**
     * A DHParams is returned as the same instance, and any other object is re-encoded and parsed.
     * Null means the parameters are missing and fails.
     */
    static DHParams from(ASN1Object params) throws IOException
    {
        if (params == null)
            throw new IOException("Diffie-Hellman parameters missing");
        return params instanceof DHParams ? (DHParams)params :
            new DHParams(Utils.toStream(params));
    }
}
