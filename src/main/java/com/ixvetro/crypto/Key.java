package com.ixvetro.crypto;

/**
 * Any key of the toolkit.
 */
public interface Key
{
    /**
     * The size of the key: the modulus or prime for public-key algorithms, the key bytes for
     * symmetric ones.
     */
    int getBitLength();

    /**
     * "X.509" for public keys, "PKCS#8" for private keys, "RAW" for symmetric keys.
     */
    String getFormat();

    byte[] getEncoded();
}
