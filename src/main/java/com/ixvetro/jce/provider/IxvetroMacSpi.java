package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MAC;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

/**
 *	This is the base class for all MAC engines. It uses an internal
 *	MAC object, which it initializes after each engineDoFinal
 *
 */

public abstract class IxvetroMacSpi extends MacSpi {

    static {
        JCEVerifier.performAuthentication();
    }

    private AlgorithmIdentifier algID;
    private MAC mac;

    /**
     * Becomes false after doFinal or reset until reinitialize runs engineInit again.
     */
    private boolean initialized;
    private byte[] sigBytes;

    /**
     *	Constructor. The internal MAC object is created on the first
     *	engineInit, since no key is available at this point.
     */

    protected IxvetroMacSpi(AlgorithmIdentifier algID) {
        this.algID = algID;
        initialized = false;
    }

    /**
     *	Initialize the MAC with a secret key. The parameter spec is not
     *	checked; it is kept with the key for later re-initialization.
     */

    private static final int ENGINE_INIT_KEY_ALG = 1;

    private int engineInitMethod;
    private Key engineInitKey;
    private AlgorithmParameterSpec engineInitParamSpec;

    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Only SecretKey instances are accepted; the check precedes any change to the MAC object.
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("The key is not a secret key");
        }

        try {
            // The first init creates the MAC object; later ones reuse it with the new key.
            if (mac == null) {
                mac = MAC.getInstance(algID, IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key));
            } else {
                mac.initialize(algID, IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key));
            }
        } catch (AlgorithmIdentifierException e) {
            throw new InvalidKeyException(e.toString());
        }
        initialized = true;

        // The key and spec are saved so engineReset and engineDoFinal can restore the same state.
        engineInitMethod = ENGINE_INIT_KEY_ALG;
        engineInitKey = key;
        engineInitParamSpec = params;
    }

    /**
     *	Reset the MAC; erase secret info, then re-initialize with the last key.
     */

    protected void engineReset() {

        if (initialized) {
            // Secret state is erased before the MAC is set up again with the saved key.
            mac.erase();
            initialized = false;
        }
        // Called even when not initialized; if engineInit never ran, engineInitMethod is 0 and
        // IllegalStateException is thrown.
        reinitialize();
    }

    /**
     *	The following two functions just delegate to the internal MAC
     */

    protected void engineUpdate(byte input) {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized");
        }
        mac.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized");
        }
        mac.update(input, offset, len);
    }

    /**
     *	Do the final computation
     */

    protected byte[] engineDoFinal() {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized");
        }
        // Cleared before computing so the object is marked unusable if computeMAC throws.
        initialized = false;
        byte[] ans = mac.computeMAC();
        // Restores a ready state after each result, as the Mac contract expects.
        reinitialize();
        return ans;
    }

    private void reinitialize() {
        try {
            switch (engineInitMethod) {
                case ENGINE_INIT_KEY_ALG:
                    engineInit(engineInitKey, engineInitParamSpec);
                    break;
                default:
                    // Only reached when no successful engineInit has stored an initialization
                    // method.
                    throw new IllegalStateException("Error occured when re-initializing the object: unknown initialization method");
            }
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException(e.toString());
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
