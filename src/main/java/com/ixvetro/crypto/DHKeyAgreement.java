/*
 * Derives a Diffie-Hellman shared secret from one stored private key. computeSecret rejects a peer
 * key whose p or g differs and runs Bouncy Castle's basic agreement. It returns the result in a
 * buffer sized to p's byte length.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.Utils;

import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

import java.math.BigInteger;

/**
 * Diffie-Hellman key agreement (PKCS#3): the other party's y raised to our x modulo p.
 */
public class DHKeyAgreement
{
    private DHPrivateKey key;

    public DHKeyAgreement(DHPrivateKey key)
    {
        this.key = key;
    }

    /**
     * The shared secret as big-endian bytes, as long as the prime.
     */
    public byte[] computeSecret(DHPublicKey otherKey) throws InvalidKeyException
    {
        DHParameters params = new DHParameters(key.getParams().getP(), key.getParams().getG());
        // Keys from different groups are rejected before any arithmetic is done.
        if (!otherKey.getParams().getP().equals(params.getP()) ||
            !otherKey.getParams().getG().equals(params.getG()))
            throw new InvalidKeyException("The keys are of different groups");
        DHBasicAgreement agreement = new DHBasicAgreement();
        agreement.init(new DHPrivateKeyParameters(key.getX(), params));
        BigInteger z;
        try {
            // Bouncy Castle reports an unacceptable public value by throwing
            // IllegalArgumentException, which is rethrown as InvalidKeyException.
            z = agreement.calculateAgreement(new DHPublicKeyParameters(otherKey.getY(), params));
        }
        catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        // For a 1024-bit p the buffer is (1024 + 7) / 8 = 128 bytes, whatever the size of z.
        byte[] secret = new byte[(params.getP().bitLength() + 7) / 8];
        Utils.toByteArray(z, secret, 0, secret.length);
        return secret;
    }
}
