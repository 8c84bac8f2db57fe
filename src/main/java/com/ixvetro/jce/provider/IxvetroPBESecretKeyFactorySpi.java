/*
 * Turns a password into a PBE key of this provider and back again; through the constructor, each
 * subclass fixes the scheme identifier, key algorithm name and key size that every key it makes
 * carries. Only the password is taken from specs and from foreign keys, so any salt or iteration
 * count they hold is dropped and must reach the cipher through a PBEParameterSpec or the scheme
 * identifier.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.jce.crypto.PbeSecretKeyImpl;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Base of the password-based key factories: a PBEKeySpec becomes a PbeSecretKeyImpl that holds the
 * password and the scheme of the subclass, whose PBE cipher derives the key from them.
 */
public class IxvetroPBESecretKeyFactorySpi extends SecretKeyFactorySpi
{
    private AlgorithmIdentifier pbeAlgID;
    private String keyAlgorithm;
    private int keySize;

    IxvetroPBESecretKeyFactorySpi(AlgorithmIdentifier pbeAlgID, String keyAlgorithm, int keySize)
    {
        this.pbeAlgID = pbeAlgID;
        this.keyAlgorithm = keyAlgorithm;
        this.keySize = keySize;
    }

    private SecretKey newKey(char[] password)
    {
        try {
            // The char array becomes a String held by the key.
            return new PbeSecretKeyImpl(new String(password), pbeAlgID, keyAlgorithm, keySize);
        }
        catch (AlgorithmIdentifierException e) {
            // only an identifier that is not already a PBEAlgorithmIdentifier is parsed again
            throw new IllegalStateException(e.getMessage());
        }
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
    {
        if (!(keySpec instanceof PBEKeySpec))
            throw new InvalidKeySpecException("Only a PBEKeySpec is accepted");
        return newKey(((PBEKeySpec)keySpec).getPassword());
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
    {
        // With isAssignableFrom a caller may ask for PBEKeySpec or a supertype such as KeySpec;
        // the spec returned holds the password only.
        if (key instanceof PbeSecretKeyImpl && keySpec.isAssignableFrom(PBEKeySpec.class))
            return new PBEKeySpec(((PbeSecretKeyImpl)key).getPassword().toCharArray());
        throw new InvalidKeySpecException("Only PBE keys of this provider give a PBEKeySpec");
    }

    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
    {
        // Keys of this provider are returned as they are; any other PBEKey is rebuilt from its
        // password alone.
        if (key instanceof PbeSecretKeyImpl)
            return key;
        if (!(key instanceof PBEKey))
            throw new InvalidKeyException("Not a PBE key");
        return newKey(((PBEKey)key).getPassword());
    }
}
