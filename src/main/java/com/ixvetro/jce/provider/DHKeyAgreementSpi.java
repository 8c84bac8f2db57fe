/*
 * Runs Diffie-Hellman for the JCE KeyAgreement service. engineInit converts the JCE private key
 * into the toolkit's form and starts a fresh agreement. The single doPhase converts the peer's
 * public key and computes the secret, which one of the engineGenerateSecret variants hands out and
 * clears. Each new secret needs another doPhase, and a new engineInit discards any secret not yet
 * taken.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHKeyAgreement;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Diffie-Hellman key agreement between two parties: our private key and, in the one phase, the
 * other party's public key of the same group.
 */
public class DHKeyAgreementSpi extends KeyAgreementSpi
{
    static {
        // Runs once when the class is loaded, before any instance is created.
        JCEVerifier.performAuthentication();
    }

    private DHKeyAgreement agreement;
    private byte[] secret;

    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException
    {
        if (!(key instanceof DHPrivateKey))
            throw new InvalidKeyException("Not a Diffie-Hellman private key");
        agreement = new DHKeyAgreement(
            IxvetroJCEKeyTranslator.jceDHPrivateKeyToIxvetro((DHPrivateKey)key));
        // Dropping any secret left from an earlier agreement keeps it from being returned under
        // the new key.
        secret = null;
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The parameters and the random source are not used; only the key sets up the agreement.
        engineInit(key, random);
    }

    protected Key engineDoPhase(Key key, boolean lastPhase)
        throws InvalidKeyException, IllegalStateException
    {
        if (agreement == null)
            throw new IllegalStateException("Key agreement not initialized");
        // There is only one phase, so any call with lastPhase false is rejected.
        if (!lastPhase)
            throw new IllegalStateException("Diffie-Hellman between two parties has one phase");
        if (!(key instanceof DHPublicKey))
            throw new InvalidKeyException("Not a Diffie-Hellman public key");
        try {
            secret = agreement.computeSecret(
                IxvetroJCEKeyTranslator.jceDHPublicKeyToIxvetro((DHPublicKey)key));
        }
        catch (com.ixvetro.crypto.InvalidKeyException e) {
            // The toolkit's key exception is turned into the JCE one with the same message.
            throw new InvalidKeyException(e.getMessage());
        }
        // A two-party agreement has no intermediate key to pass on.
        return null;
    }

    protected byte[] engineGenerateSecret() throws IllegalStateException
    {
        if (secret == null)
            throw new IllegalStateException("Key agreement has not been completed");
        byte[] result = secret;
        // The secret is handed out only once; a second call without a new doPhase throws
        // IllegalStateException.
        secret = null;
        return result;
    }

    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
        throws IllegalStateException, ShortBufferException
    {
        // The length is checked before the secret is taken, so after a ShortBufferException the
        // secret is still there for a retry with a larger buffer. If there is no secret, the call
        // below throws IllegalStateException instead.
        if (secret != null && sharedSecret.length - offset < secret.length)
            throw new ShortBufferException("The output buffer is too small");
        byte[] result = engineGenerateSecret();
        System.arraycopy(result, 0, sharedSecret, offset, result.length);
        return result.length;
    }

    /**
     * The secret as a key of the named algorithm: the leading bytes that its key size asks for,
     * or the whole secret where the size is not fixed or the name unknown.
     */
    protected SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
    {
        // The secret is consumed before the algorithm name is looked up.
        byte[] result = engineGenerateSecret();
        int size = 0;
        try {
            size = IxvetroAlgorithmParametersSpi.getKeySize(
                IxvetroAlgorithmParametersSpi.stringToOid(algorithm));
        }
        catch (NoSuchAlgorithmException e) {
            // not a cipher of this provider: the whole secret is the key
        }
        // A size of 16 keeps the first 16 bytes of a 128-byte secret. The whole secret is kept
        // when the size is 0, as it is for an unknown name, or when the size is not below the
        // secret's length.
        if (size > 0 && size < result.length)
            result = java.util.Arrays.copyOf(result, size);
        return new SecretKeyImpl(new SymmetricKey(result), algorithm);
    }
}
