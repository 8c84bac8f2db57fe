/*
 * Holds an RSA private key as the modulus and the private exponent, plus the public exponent and
 * CRT values when they are known, and converts it to and from its PKCS#8 encoding. getExponent
 * gives the private exponent, so the key works wherever an RSAKey is expected. hasCrt tells
 * callers whether the prime-based values can be used.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An RSA private key, with or without the Chinese Remainder Theorem values; its encoding is a
 * PrivateKeyInfo holding the PKCS#1 RSAPrivateKey, where absent values are written as 0.
 */
public class RSAPrivateKey implements PrivateKey, RSAKey
{
    private static final BigInteger ZERO = BigInteger.ZERO;

    private BigInteger modulus, exponent, publicExponent, p, q, dP, dQ, qInv;

    public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent)
    {
        // Without CRT values, every other field becomes 0. hasCrt then returns false, and encoding
        // writes zeros in their places.
        this(modulus, privateExponent, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO);
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger privateExponent,
                         BigInteger publicExponent, BigInteger p, BigInteger q,
                         BigInteger dP, BigInteger dQ, BigInteger qInv)
    {
        this.modulus = modulus;
        this.exponent = privateExponent;
        this.publicExponent = publicExponent;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public RSAPrivateKey(byte[] encoded) throws IOException
    {
        // Element 1 of the array returned by readPKCS8 is used as the key structure.
        ASN1Object key = KeyInfo.readPKCS8(new UnsyncByteArrayInputStream(encoded),
            AlgID.rsaEncryption)[1];
        // RSAPrivateKey ::= SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv }
        modulus = KeyInfo.integer(key, 1);
        // Index 0 is the version and is skipped. The public exponent comes before the private one
        // in the structure, so field order and index order differ here.
        publicExponent = KeyInfo.integer(key, 2);
        exponent = KeyInfo.integer(key, 3);
        p = KeyInfo.integer(key, 4);
        q = KeyInfo.integer(key, 5);
        dP = KeyInfo.integer(key, 6);
        dQ = KeyInfo.integer(key, 7);
        qInv = KeyInfo.integer(key, 8);
    }

    /**
     * True when the Chinese Remainder Theorem values are known.
     */
    boolean hasCrt()
    {
        // Only p and q are tested; a zero, as left by the two-argument constructor, reads as
        // absent.
        return p.signum() > 0 && q.signum() > 0;
    }

    public BigInteger getModulus() { return modulus; }

    public BigInteger getExponent() { return exponent; }

    public BigInteger getPublicExponent() { return publicExponent; }

    public BigInteger getPrimeP() { return p; }

    public BigInteger getPrimeQ() { return q; }

    public BigInteger getPrimeExponentP() { return dP; }

    public BigInteger getPrimeExponentQ() { return dQ; }

    public BigInteger getCrtCoefficient() { return qInv; }

    public int getBitLength()
    {
        return modulus.bitLength();
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    public byte[] getEncoded()
    {
        // The leading 0 is the version. The order here matches the indexes read by the byte-array
        // constructor.
        return KeyInfo.pkcs8(AlgID.rsaEncryption, KeyInfo.sequence(new BigInteger[] {
            ZERO, modulus, publicExponent, exponent, p, q, dP, dQ, qInv }));
    }

    public String toString()
    {
        return "RSA private key (" + getBitLength() + " bits)";
    }
}
