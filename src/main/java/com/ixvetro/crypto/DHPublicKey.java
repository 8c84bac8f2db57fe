package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * A Diffie-Hellman public key; its encoding is a SubjectPublicKeyInfo with the DHParameter as
 * algorithm parameters and y as an INTEGER.
 */
public class DHPublicKey extends DLKey implements PublicKey
{
    public DHPublicKey(BigInteger y, DHParams params)
    {
        super(AlgID.dhKeyAgreement, false, y, params);
    }

    /**
     * Reads a SubjectPublicKeyInfo; missing Diffie-Hellman parameters fail with IOException.
     */
    public DHPublicKey(InputStream in) throws IOException
    {
        super(AlgID.dhKeyAgreement, false, in);
    }

    public BigInteger getY() { return value(); }

    /**
     * The cast holds because DLKey builds DHParams for every non-DSA key.
     */
    public DHParams getParams() { return (DHParams)params(); }
}
