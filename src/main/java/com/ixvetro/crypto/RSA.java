package com.ixvetro.crypto;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;

/**
 * Raw RSA, without padding: the key's exponent applied to a number modulo the key's modulus.
 */
public class RSA
{
    private RSAKey key;

    public void setKey(RSAKey key) throws InvalidKeyException
    {
        if (key == null)
            throw new InvalidKeyException("No RSA key");
        this.key = key;
    }

    /**
     * No padding or range check: the caller supplies the already padded value. modPow reduces the
     * input, so a value at or above the modulus does not come back unchanged. Calling this before
     * setKey throws NullPointerException.
     */
    public BigInteger performOp(BigInteger in)
    {
        return in.modPow(key.getExponent(), key.getModulus());
    }

    /**
     * The engine parameters of an RSA key; private keys with their CRT values use them.
     */
    static RSAKeyParameters toParameters(Key key) throws InvalidKeyException
    {
        // The CRT form is used only when p and q are known; otherwise the plain exponent is used,
        // marked private for private keys.
        if (key instanceof RSAPrivateKey && ((RSAPrivateKey)key).hasCrt()) {
            RSAPrivateKey k = (RSAPrivateKey)key;
            return new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
                k.getExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(),
                k.getPrimeExponentQ(), k.getCrtCoefficient());
        }
        if (key instanceof RSAKey)
            return new RSAKeyParameters(key instanceof PrivateKey,
                ((RSAKey)key).getModulus(), ((RSAKey)key).getExponent());
        throw new InvalidKeyException("Not an RSA key");
    }
}
