package com.ixvetro.crypto;

/**
 * A private key, encoded as a PKCS#8 PrivateKeyInfo.
 */
public interface PrivateKey extends Key
{
}
