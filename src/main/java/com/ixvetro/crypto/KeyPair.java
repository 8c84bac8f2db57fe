/*
 * Holds a public key and its private key side by side; the constructor stores both as given and
 * the getters return them unchanged.
 */
package com.ixvetro.crypto;

/**
 * A public key and its private key.
 */
public class KeyPair
{
    private PublicKey publicKey;
    private PrivateKey privateKey;

    public KeyPair(PublicKey publicKey, PrivateKey privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public PublicKey getPublic()
    {
        return publicKey;
    }

    public PrivateKey getPrivate()
    {
        return privateKey;
    }
}
