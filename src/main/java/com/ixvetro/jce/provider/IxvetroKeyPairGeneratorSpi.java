package com.ixvetro.jce.provider;

import com.ixvetro.crypto.KeyPairGenerator;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 *	Internal. Software component that implements the "engine" of a
 *	KeyPairGenerator.  See JCE manual for API information.
 *
 */

public abstract class IxvetroKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    protected KeyPairGenerator kpg;
    protected boolean initialized = false;

    /**
     *	Create a new KeyPairGenerator engine, given a
     *	ixvetro "com.ixvetro.crypto.KeyPairGenerator" engine.
     */

    IxvetroKeyPairGeneratorSpi(KeyPairGenerator kpg) {
        this.kpg = kpg;
    }

    /**
     *	Initialize the KeyPairGenerator with a key size and a SecureRandom
     *	(converted to a subclass of RandomBitsSource), or the default
     *	random source if it is null. If this is never called, the key
     *	size that defaultKeySize gives is used.
     */

    public void initialize(int keySize, SecureRandom random) {
        // Null random selects the library default source, as in the key generator.
        kpg.initialize(keySize, random == null ? RandomBitsSource.getDefault() : new SRRandomBitsSource(random));
        initialized = true;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new java.lang.UnsupportedOperationException("initialize() method not supported");
    }

    /**
     *	The key size in bits when initialize is never called.
     */

    int defaultKeySize() {
        return 2048;
    }

    /**
     *	Return a newly generated keypair.
     */

    public KeyPair generateKeyPair() {
        // Without an explicit initialize, the default size and random source are used.
        if (!initialized) {
            initialize(defaultKeySize(), null);
        }
        com.ixvetro.crypto.KeyPair ixvetroKeyPair = kpg.generateKeyPair();
        com.ixvetro.crypto.PublicKey ixvetroPublic = ixvetroKeyPair.getPublic();
        com.ixvetro.crypto.PrivateKey ixvetroPrivate = ixvetroKeyPair.getPrivate();
        // Both halves are converted from Ixvetro key objects to JCE keys before being paired.
        java.security.PublicKey jcePublic = IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(ixvetroPublic);
        java.security.PrivateKey jcePrivate = IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(ixvetroPrivate);
        return new java.security.KeyPair(jcePublic, jcePrivate);
    }

}
