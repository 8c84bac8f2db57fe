package com.ixvetro.jce.provider;

import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKeyGenerator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 *	Internal. Software component that implements a "KeyGeneratorSpi"
 *	see JCE manual for API information.  This is the base class of all
 *	"key generator engines".
 *
 */

public abstract class IxvetroKeyGeneratorSpi extends KeyGeneratorSpi {

    protected SymmetricKeyGenerator skg;
    protected String algName;
    protected boolean initialized = false;

    static {
        // Runs once when the class loads, before any generator instance exists.
        JCEVerifier.performAuthentication();
    }

    protected IxvetroKeyGeneratorSpi(SymmetricKeyGenerator skg, String algName) {
        this.skg = skg;
        this.algName = algName;
    }

    /**
     * A value of -1 means no length was set, and the generator's own default length is used.
     */
    protected int length;

    /**
     *	Initialize the random bit source, etc.
     */

    protected RandomBitsSource random = null;

    public void engineInit(SecureRandom random) {
        // A supplied SecureRandom is wrapped as a RandomBitsSource; null selects the library
        // default source.
        this.random = random == null ? RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
        this.length = -1;
        initialized = true;
    }

    /**
     *	Initialize with a key length and a random source.
     */

    public void engineInit(int length, SecureRandom random) {
        this.random = random == null ? RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
        this.length = length;
        initialized = true;
    }

    /**
     *	Initialize with parameters; this is not accepted on secret key generator;
     */

    public void engineInit(AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Method not supported");
    }

    /**
     *	Generate a key. Use the initialized length and random source, or the
     *	generator's defaults where these were not set.
     */

    public SecretKey engineGenerateKey() {
        // Without any init call, length still holds the int default of 0, so it is forced to -1 to
        // mean "use default length".
        if (!initialized) {
            length = -1;
        }

        // random stays null only if no init was called; then the generator's defaults are used for
        // randomness.
        if (random == null) {
            if (length < 0) {
                return new SecretKeyImpl(skg.generateKey(), algName);
            }
            return new SecretKeyImpl(skg.generateKey(length), algName);
        }
        if (length < 0) {
            return new SecretKeyImpl(skg.generateKey(random), algName);
        }
        return new SecretKeyImpl(skg.generateKey(random, length), algName);
    }
}
