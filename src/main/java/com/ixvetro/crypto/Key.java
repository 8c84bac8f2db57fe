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
     * The encoded key; PublicKey and PrivateKey name their container.
     */
    byte[] getEncoded();
}
