package com.ixvetro.crypto;

/**
 * A public key, encoded as an X.509 SubjectPublicKeyInfo.
 */
public interface PublicKey extends Key
{
}
