/*
 * Converts between raw secret key specs and the SecretKeyImpl of this provider.
 * engineGenerateSecret builds keys from specs, engineGetKeySpec takes a spec out of any RAW key,
 * and engineTranslateKey rebuilds any RAW key through the key translator.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One factory for the raw secret keys of every symmetric algorithm. It is not told which name it
 * was asked for, so the algorithm comes from the spec: SecretKeySpec names it, DESKeySpec and
 * DESedeKeySpec imply DES and DESede.
 */
public class IxvetroSecretKeyFactorySpi extends SecretKeyFactorySpi
{
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException
    {
        // SecretKeySpec is tested first and keeps the algorithm name it carries; DESKeySpec and
        // DESedeKeySpec give the first 8 and 24 bytes of their key material.
        if (keySpec instanceof SecretKeySpec)
            return IxvetroJCEKeyTranslator.jceSecretKeyToIxvetroJCE((SecretKeySpec)keySpec);
        if (keySpec instanceof DESKeySpec)
            return new SecretKeyImpl(new SymmetricKey(((DESKeySpec)keySpec).getKey()), "DES");
        if (keySpec instanceof DESedeKeySpec)
            return new SecretKeyImpl(new SymmetricKey(((DESedeKeySpec)keySpec).getKey()),
                "DESede");
        throw new InvalidKeySpecException("Unsupported KeySpec: " + keySpec);
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException
    {
        // A null key or a key in any other format is refused, since every spec is built from
        // getEncoded.
        if (key == null || !"RAW".equalsIgnoreCase(key.getFormat()))
            throw new InvalidKeySpecException("Only RAW keys are supported");
        try {
            // Tested in this order, so a request for KeySpec.class or for SecretKeySpec.class
            // gives a SecretKeySpec; DESKeySpec and DESedeKeySpec reject fewer than 8 and 24
            // bytes, which becomes an InvalidKeySpecException.
            if (keySpec.isAssignableFrom(SecretKeySpec.class))
                return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
            if (keySpec.isAssignableFrom(DESKeySpec.class))
                return new DESKeySpec(key.getEncoded());
            if (keySpec.isAssignableFrom(DESedeKeySpec.class))
                return new DESedeKeySpec(key.getEncoded());
        }
        catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(e.getMessage());
        }
        throw new InvalidKeySpecException("Unsupported KeySpec class: " + keySpec.getName());
    }

    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException
    {
        if (key == null || !"RAW".equalsIgnoreCase(key.getFormat()))
            throw new InvalidKeyException("Only RAW keys are supported");
        // Even a key made by this factory is rebuilt by the translator.
        return IxvetroJCEKeyTranslator.jceSecretKeyToIxvetroJCE(key);
    }
}
