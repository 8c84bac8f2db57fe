/*
 * Holds an RSA public key as modulus and public exponent, and converts it to and from the
 * SubjectPublicKeyInfo encoding that getFormat calls X.509.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An RSA public key; its encoding is a SubjectPublicKeyInfo holding RSAPublicKey ::= SEQUENCE {
 * modulus, publicExponent } (PKCS#1).
 */
public class RSAPublicKey implements PublicKey, RSAKey
{
    private BigInteger modulus;
    private BigInteger exponent;

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = modulus;
        this.exponent = publicExponent;
    }

    public RSAPublicKey(byte[] encoded) throws IOException
    {
        // Element 1 of the array from readSPKI is the key structure. It is read as modulus at
        // index 0 and exponent at index 1, the same order getEncoded writes them in.
        ASN1Object[] info = KeyInfo.readSPKI(new UnsyncByteArrayInputStream(encoded),
            AlgID.rsaEncryption);
        modulus = KeyInfo.integer(info[1], 0);
        exponent = KeyInfo.integer(info[1], 1);
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getExponent()
    {
        return exponent;
    }

    public int getBitLength()
    {
        // The key size is the bit length of the modulus, so a 2048-bit modulus reports 2048.
        return modulus.bitLength();
    }

    public String getFormat()
    {
        return "X.509";
    }

    public byte[] getEncoded()
    {
        return KeyInfo.spki(AlgID.rsaEncryption,
            KeyInfo.sequence(new BigInteger[] { modulus, exponent }));
    }

    public String toString()
    {
        return "RSA public key (" + getBitLength() + " bits)";
    }
}
