package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * What the DSA and Diffie-Hellman keys share: one number (y public, x private) under domain
 * parameters (DSAParams or DHParams) that the encoding carries as its algorithm parameters. Public
 * keys encode as a SubjectPublicKeyInfo, private ones as a PKCS#8 PrivateKeyInfo, the number as an
 * INTEGER.
 */
abstract class DLKey implements Key
{
    private AlgorithmIdentifier algID;
    private boolean isPrivate;
    private BigInteger value;
    private ASN1Object params;

    DLKey(AlgorithmIdentifier algID, boolean isPrivate, BigInteger value, ASN1Object params)
    {
        this.algID = algID;
        this.isPrivate = isPrivate;
        this.value = value;
        this.params = params;
    }

    DLKey(AlgorithmIdentifier algID, boolean isPrivate, InputStream in) throws IOException
    {
        this.algID = algID;
        this.isPrivate = isPrivate;
        // info[0] is taken as the algorithm parameters and info[1] as the key number.
        ASN1Object[] info = isPrivate ? KeyInfo.readPKCS8(in, algID) : KeyInfo.readSPKI(in, algID);
        value = KeyInfo.integer(info[1]);
        // This compares identity with AlgID.dsa, which the DSA keys pass. Every other identifier
        // is read as carrying Diffie-Hellman parameters.
        params = algID == AlgID.dsa ? (ASN1Object)DSAParams.from(info[0]) : DHParams.from(info[0]);
    }

    BigInteger value()
    {
        return value;
    }

    ASN1Object params()
    {
        return params;
    }

    public int getBitLength()
    {
        // The key size is that of the prime p, not of x or y.
        return (params instanceof DSAParams ? ((DSAParams)params).getP() :
            ((DHParams)params).getP()).bitLength();
    }

    public String getFormat()
    {
        return isPrivate ? "PKCS#8" : "X.509";
    }

    public byte[] getEncoded()
    {
        // The identifier is rebuilt around the key's own parameters, since the AlgID instances
        // carry none.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(algID.getOID(), params);
        return isPrivate ? KeyInfo.pkcs8(alg, new ASN1Integer(value)) :
            KeyInfo.spki(alg, new ASN1Integer(value));
    }

    public String toString()
    {
        return (algID == AlgID.dsa ? "DSA" : "Diffie-Hellman") +
            (isPrivate ? " private" : " public") + " key (" + getBitLength() + " bits)";
    }
}
