/*
 * Holds the DSA p, q and g and converts them to and from a SEQUENCE of three INTEGERs. input reads
 * them by position through KeyInfo.integer. output and length rebuild the same sequence on each
 * call, so they agree. from turns the parameters of a decoded algorithm identifier into this type,
 * and DLKey relies on it when it reads DSA keys.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * DSA domain parameters, Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER } (X9.57).
 */
public class DSAParams implements ASN1Object
{
    private BigInteger p, q, g;

    public DSAParams(BigInteger p, BigInteger q, BigInteger g)
    {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    public DSAParams(InputStream in) throws IOException
    {
        input(in);
    }

    public BigInteger getP() { return p; }

    public BigInteger getQ() { return q; }

    public BigInteger getG() { return g; }

    public void input(InputStream in) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        // The read order p, q, g must match the order output writes.
        p = KeyInfo.integer(seq, 0);
        q = KeyInfo.integer(seq, 1);
        g = KeyInfo.integer(seq, 2);
    }

    public void output(OutputStream out) throws IOException
    {
        KeyInfo.sequence(new BigInteger[] { p, q, g }).output(out);
    }

    public int length()
    {
        return KeyInfo.sequence(new BigInteger[] { p, q, g }).length();
    }

    /**
     * Reads the parameters that an algorithm identifier carries.
     */
    static DSAParams from(ASN1Object params) throws IOException
    {
        // A DSA key encoding without parameters fails here.
        if (params == null)
            throw new IOException("DSA parameters missing");
        // An existing DSAParams is returned as the same instance. Any other object is encoded and
        // read again as a Dss-Parms.
        return params instanceof DSAParams ? (DSAParams)params :
            new DSAParams(Utils.toStream(params));
    }
}
