package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * A Diffie-Hellman private key; its encoding is a PrivateKeyInfo with the DHParameter as
 * algorithm parameters and x as an INTEGER.
 */
public class DHPrivateKey extends DLKey implements PrivateKey
{
    public DHPrivateKey(BigInteger x, DHParams params)
    {
        super(AlgID.dhKeyAgreement, true, x, params);
    }

    /**
     * Reads a PrivateKeyInfo; missing Diffie-Hellman parameters fail with IOException.
     */
    public DHPrivateKey(InputStream in) throws IOException
    {
        super(AlgID.dhKeyAgreement, true, in);
    }

    public BigInteger getX() { return value(); }

    /**
     * The cast holds because DLKey builds DHParams for every non-DSA key.
     */
    public DHParams getParams() { return (DHParams)params(); }
}
