/*
 * Adapts the library's RSA engine to the JCE CipherSpi contract. engineSetPadding picks the
 * algorithm identifier and whether padding is used. initialize translates the JCE RSA key, builds
 * either a padded library cipher or a raw RSA engine, and allocates a buffer one key-length long.
 * Update calls only collect bytes into that buffer, and doFinal runs one RSA operation over
 * everything buffered. doFinal then replays the recorded engineInit call, so the next message
 * starts empty with the same key and mode. Wrap and unwrap go through the padded cipher and accept
 * only secret keys.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Key;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.RSA;
import com.ixvetro.crypto.RSAKey;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;
import com.ixvetro.utils.Utils;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public class RSACipherSpi extends CipherSpi
{
    /**
     * Padded library cipher: created on the first padded initialize and reinitialized on later
     * ones; while it is null, engineGetBlockSize looks the size up from algID instead.
     */
    private com.ixvetro.crypto.Cipher cipher;
    /**
     * Raw RSA engine used when padding is off; created once and rekeyed on each initialize.
     */
    private RSA rsa;
    /**
     * Read only inside initialize, so a padding change made with engineSetPadding takes effect at
     * the next init.
     */
    private AlgorithmIdentifier algID = AlgID.rsaEncryption;
    /**
     * Library form of the key from the last init; its bit length sizes both the input buffer and
     * the output.
     */
    private Key ixvetroKey;
    private SecureRandom random;      

    /**
     * Holds one of the four javax.crypto.Cipher mode constants, as checked by initialize.
     */
    private int opMode;
    /**
     * Set by initialize and cleared by processData; engineDoFinal restores it through
     * reinitialize.
     */
    private boolean initialized = false;
    // PKCS#1 padding unless another is asked for, as the JCA names "RSA"
    private boolean doPadding = true;
    /**
     * Holds all input of the current message and has exactly the key's byte length, so input
     * beyond that length makes System.arraycopy throw IndexOutOfBoundsException.
     */
    private byte[] buffer;
    /**
     * Count of bytes buffered so far; also the write offset for the next update.
     */
    private int pos;

    /**
     * Runs JCEVerifier.performAuthentication once, when the class is first initialized and before
     * any instance exists.
     */
    static
    {
        JCEVerifier.performAuthentication();
    }

    /**
     * Only ECB and NONE are accepted, ignoring case; both leave the state unchanged, since each
     * doFinal handles a single block.
     */
    protected void engineSetMode(String mode)
	throws NoSuchAlgorithmException
    {
        if (mode.equalsIgnoreCase("ECB")
            || mode.equalsIgnoreCase("NONE"))
        {
            return; // do nothing
        }
        else {
            throw new NoSuchAlgorithmException("Mode "+mode+" not supported");
	}
    }

    /**
     * PKCS#1 names and no-padding names both use rsaEncryption, and OAEP names switch to
     * rsaWithOAEPEncoding; only the no-padding names clear doPadding, which sends initialize to
     * the raw RSA engine.
     */
    protected void engineSetPadding(String padding)
	throws NoSuchPaddingException
    {
        if (padding.equalsIgnoreCase("PKCS1Padding")
            || padding.equalsIgnoreCase("PKCS1")
            || padding.equalsIgnoreCase("PKCS#1")
            || padding.equalsIgnoreCase("PKCS#1.5")
            || padding.equalsIgnoreCase("PKCSv1.5")
            || padding.equalsIgnoreCase("PKCS#1.5Padding")
            || padding.equalsIgnoreCase("PKCSv1.5Padding"))
        {
            algID = AlgID.rsaEncryption;
            doPadding = true;
            return;
        }
        else if (padding.equalsIgnoreCase("OAEPPadding")
                 || padding.equalsIgnoreCase("OAEPEncoding"))
        {
            algID = AlgID.rsaWithOAEPEncoding;
            doPadding = true;
            return;
        }
        else if (padding.equalsIgnoreCase("NOPADDING")
                 || padding.equalsIgnoreCase("NO_PADDING"))
        {
            algID = AlgID.rsaEncryption;
            doPadding = false;
            return;
        }
        else {
            throw new NoSuchPaddingException("Padding "+padding
                                             +" not supported");
	}
    }

    /**
     * Before any padded init, the checked NoSuchAlgorithmException is rethrown unchecked, because
     * this override cannot declare it.
     */
    protected int engineGetBlockSize()
    {
        if (cipher == null)
        {
            try {
                return IxvetroAlgorithmParametersSpi.getBlockSize(algID.getOID());
            }
            catch (NoSuchAlgorithmException nsae)
            {
                throw new RuntimeException(nsae.toString());
            }
        }
        else return cipher.getBlockSize();
    }

    /**
     * inputLength is ignored; the result is the key length in bytes, rounded up: 1024 bits gives
     * 128, and 1025 bits gives 129.
     */
    protected int engineGetOutputSize(int inputLength)
    {
        if (ixvetroKey != null)
        {
            int sz = ixvetroKey.getBitLength();
            if (sz%8 != 0) return sz/8+1;
            else return sz/8;
        }
        else throw new IllegalStateException("Cipher not initialized");
    }

    /**
     * RSA here uses no IV.
     */
    protected byte[] engineGetIV()
    {
        return null;
    }

    /**
     * No parameters are reported, including for OAEP.
     */
    protected AlgorithmParameters engineGetParameters()
    {
        return null;
    }

    /**
     * initialize runs first, so the call is recorded for reinitialize only if it succeeds.
     */
    protected void engineInit(int opmode, java.security.Key key,
                              SecureRandom random)
        throws InvalidKeyException
    {
	initialize(opmode, key, random);
        engineInitMethod = ENGINE_INIT_KEY_RND;
        engineInitMode = opmode;
        engineInitKey = key;
        engineInitParams = null;
        engineInitRandom = random;
        engineInitParamSpec = null;
    }

    /**
     * The spec is recorded for replay, but initialize receives only the mode, key and random.
     */
    protected void engineInit(int opmode, java.security.Key key,
                              AlgorithmParameterSpec aps, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	initialize(opmode, key, random);
        engineInitMethod = ENGINE_INIT_KEY_ALGSPEC_RND;
        engineInitMode = opmode;
        engineInitKey = key;
        engineInitParams = null;
        engineInitRandom = random;
        engineInitParamSpec = aps;
    }

    /**
     * Records the AlgorithmParameters object, so reinitialize can pass it back through this same
     * overload.
     */
    protected void engineInit(int opmode, java.security.Key key,
                              AlgorithmParameters ap, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
	initialize(opmode, key, random);
        engineInitMethod = ENGINE_INIT_KEY_ALG_RND;
        engineInitMode = opmode;
        engineInitKey = key;
        engineInitParams = ap;
        engineInitRandom = random;
        engineInitParamSpec = null;
    }

    /**
     * Shared by all three engineInit overloads. It resets the buffer and marks the cipher ready.
     */
    private void initialize(int opmode, java.security.Key key,
                            SecureRandom random)
        throws InvalidKeyException
    {
        // Rejects an unknown mode with IllegalStateException before any field changes.
        if (opmode != javax.crypto.Cipher.ENCRYPT_MODE && opmode != javax.crypto.Cipher.DECRYPT_MODE
            && opmode != javax.crypto.Cipher.UNWRAP_MODE
            && opmode != javax.crypto.Cipher.WRAP_MODE)
            throw new IllegalStateException("Invalid operation mode: "
                                            +opmode);
        opMode = opmode;

        // Only RSAPublicKey and RSAPrivateKey are translated here.
        if (key instanceof RSAPublicKey)
            ixvetroKey = IxvetroJCEKeyTranslator
                .jceRSAPublicKeyToIxvetro((RSAPublicKey) key);
        else if (key instanceof RSAPrivateKey)
            ixvetroKey = IxvetroJCEKeyTranslator
                .jceRSAPrivateKeyToIxvetro((RSAPrivateKey) key);
        try {
            // A null random selects the library's default bit source; otherwise the SecureRandom
            // is wrapped in SRRandomBitsSource.
            if (doPadding)
            {
                // play nicely and use padding
                if (cipher == null)
                {
                    cipher
                        = com.ixvetro.crypto.Cipher
                        .getInstance(algID, ixvetroKey,
                                     random == null ? RandomBitsSource.getDefault()
                                     : new SRRandomBitsSource(random));
                }
                else cipher.initialize(algID, ixvetroKey,
                                       random == null ? RandomBitsSource.getDefault()
                                       : new SRRandomBitsSource(random));
            }
            else
            {
                // do that annoying RSA thing without padding
                if (rsa == null) rsa=new RSA();
                // A key that is not an RSAKey fails this cast, and the catch below turns that
                // failure into InvalidKeyException.
                rsa.setKey((RSAKey) ixvetroKey);
            }
        }
        catch (Exception e) {
            // Every failure from building or keying the engine reaches the caller as
            // InvalidKeyException carrying only the message.
            throw new InvalidKeyException(e.getMessage());
        }
        // A fresh buffer discards any input still buffered from a previous init, and its length
        // comes from the key that was just set.
        buffer = new byte[engineGetOutputSize(0)];
        pos = 0;
        initialized = true;
    }

    /**
     * Tags recording which engineInit overload ran last, so reinitialize can call the same one
     * again.
     */
    final private static int ENGINE_INIT_KEY_ALG_RND = 1;
    final private static int ENGINE_INIT_KEY_ALGSPEC_RND = 2;
    final private static int ENGINE_INIT_KEY_RND = 3;

    private int engineInitMethod;
    private int engineInitMode;
    private java.security.Key engineInitKey;
    private AlgorithmParameters engineInitParams;
    private SecureRandom engineInitRandom;
    private AlgorithmParameterSpec engineInitParamSpec;

    /**
     * Replays the last engineInit with its stored arguments. Checked failures become
     * IllegalStateException, and a tag of 0 (no init yet) also throws.
     */
    private void reinitialize()
    {
        try {
            if (engineInitMethod == ENGINE_INIT_KEY_ALG_RND)
            {
                engineInit(engineInitMode, engineInitKey,
                           engineInitParams, engineInitRandom);
            }
            else if (engineInitMethod == ENGINE_INIT_KEY_ALGSPEC_RND)
            {
                engineInit(engineInitMode, engineInitKey,
                           engineInitParamSpec, engineInitRandom);
            }
            else if (engineInitMethod == ENGINE_INIT_KEY_RND)
            {
                engineInit(engineInitMode, engineInitKey,
                           engineInitRandom);
            }
            else
            {
                throw new IllegalStateException("Error occured when re-initializing the object: unknown initialization method");
            }
        }
        catch (InvalidAlgorithmParameterException iape)
        {
            throw new IllegalStateException(iape.toString());
        }
        catch (InvalidKeyException ike)
        {
            throw new IllegalStateException(ike.toString());
        }
    }

    /**
     * Only buffers the input, so it returns null; RSA output appears at doFinal.
     */
    protected byte[] engineUpdate(byte[] input,
				  int inputOffset, int inputLength)
    {
	if (!initialized)
            throw new IllegalStateException("Cipher not initialized");
	System.arraycopy(input, inputOffset, buffer, pos, inputLength);
	pos += inputLength;
	return null;
    }

    /**
     * Buffers the input without writing to output, and reports 0 bytes written.
     */
    protected int engineUpdate(byte[] input,
			       int inputOffset, int inputLength,
			       byte[] output, int outputOffset)
	throws ShortBufferException 
    {
	if (! initialized)
            throw new IllegalStateException("Cipher not initialized");
        
	System.arraycopy(input, inputOffset, buffer, pos, inputLength);
	pos += inputLength;
	return 0;
    }

    protected byte[] engineDoFinal(byte[] input,
				   int inputOffset, int inputLength)
	throws IllegalBlockSizeException, BadPaddingException
    {
	// The result is taken before reinitialize, which clears the buffer for the next message.
	byte[] output = processData(input, inputOffset, inputLength);
        reinitialize();
        return output;
    }

    protected int engineDoFinal(byte[] input,
				int inputOffset, int inputLength,
				byte[] output, int outputOffset)
	throws ShortBufferException, IllegalBlockSizeException,
	       BadPaddingException
    {
	// Writes result.length bytes at outputOffset, then resets for the next message.
	byte[] result = processData(input, inputOffset, inputLength);
        System.arraycopy(result, 0, output, outputOffset, result.length);
	reinitialize();
	return result.length;
    }

    /**
     * Runs the single RSA operation over the whole message and leaves the cipher uninitialized;
     * the callers restore it.
     */
    private byte[] processData(byte[] input,
                               int inputOffset, int inputLength)
        throws BadPaddingException
    {
	if (! initialized)
	    throw new IllegalStateException("Cipher not initialized");

	// A zero length adds nothing, so doFinal with no final input processes only what updates
	// buffered.
	if (inputLength > 0)
        {
	    System.arraycopy(input, inputOffset, buffer, pos, inputLength);
	    pos += inputLength;
        }
        byte[] output = null;
        // Copies only the pos bytes filled so far, so the engine sees the exact message length
        // rather than the whole buffer.
        byte[] message=new byte[pos];
        System.arraycopy(buffer, 0, message, 0, pos);
        if (doPadding)
        {
            // use padding scheme
            if (opMode == javax.crypto.Cipher.ENCRYPT_MODE)
            {
                try {
                    // A failure to encrypt is rethrown as an unchecked RuntimeException.
                    output = cipher.encrypt(message);
                }
                catch (CipherException ce)
                {
                    throw new RuntimeException("Unexpected cipher exception:  "
                                               +ce.getMessage());
                }
	    }
            else
            {
                try {
                    output = cipher.decrypt(message);
                }
                catch (CipherException ce)
                {
                    // ready for the next message, as after doFinal
                    reinitialize();
                    // The decrypt failure reaches the caller as BadPaddingException.
                    throw new BadPaddingException(ce.getMessage());
                }
	    }
        }
        else
            {
                // do that nasty RSA thing
                BigInteger inbi = new BigInteger(1, message);
                // In this branch performOp does the whole transform, with the key set in
                // initialize.
                BigInteger outbi = rsa.performOp(inbi);
                if (opMode == javax.crypto.Cipher.ENCRYPT_MODE)
                    // don't know how long the byte array needs to be
                output = Utils.toByteArray(outbi);
                else
                {
                    // wants a fixed length byte array out
                    int blockSize = engineGetOutputSize(inputLength);
                    output = new byte[blockSize];
                    Utils.toByteArray(outbi, output, 0, blockSize);
                }
            }
	// After this, update calls and another processData throw until reinitialize runs.
	initialized = false;
	return output;
    }

    /**
     * Allowed only in WRAP_MODE with padding on, and only for SecretKey. The key is translated and
     * wrapped by the padded cipher, and CipherException becomes InvalidKeyException. The cipher is
     * not reset afterwards.
     */
    protected byte[] engineWrap(java.security.Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");

        if (opMode == javax.crypto.Cipher.ENCRYPT_MODE || opMode == javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for encryption/decryption only");
        else if (opMode == javax.crypto.Cipher.UNWRAP_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for wrapping only");
        else if (!doPadding)
            throw new InvalidKeyException("Keys are wrapped with PKCS1 or OAEP padding only");
        else if (key instanceof SecretKey)
        {
            try {
                return cipher
                    .wrapKey(IxvetroJCEKeyTranslator
                             .jceSecretKeyToIxvetro((SecretKey) key));
            }
            catch (CipherException ce)
            {
                throw new InvalidKeyException(ce.toString());
            }
        }
        else
            throw new InvalidKeyException("Engine can only accept SecretKey implementations for wrapping");
    }

    /**
     * Allowed only in UNWRAP_MODE with padding on, and only for SECRET_KEY. The algorithm name is
     * turned into an OID to build the identifier, and the unwrapped key keeps the caller's name.
     */
    protected java.security.Key engineUnwrap(byte[] wrappedKey,
                                             String wrappedKeyAlgorithm,
                                             int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");

        if (opMode == javax.crypto.Cipher.ENCRYPT_MODE || opMode == javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for encryption/decryption only");
        else if (opMode == javax.crypto.Cipher.WRAP_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for unwrapping only");
        else if (!doPadding)
            throw new InvalidKeyException("Keys are unwrapped with PKCS1 or OAEP padding only");
        
        if (wrappedKeyType == javax.crypto.Cipher.SECRET_KEY)
        {
            try {
                SymmetricKey out =
                    cipher
                    .unwrapSymmetricKey(wrappedKey, new AlgorithmIdentifier
                                        (IxvetroAlgorithmParametersSpi
                                         .stringToOid(wrappedKeyAlgorithm)));
                return new SecretKeyImpl(out, wrappedKeyAlgorithm);
            }
            catch (CipherException ce)
            {
                throw new InvalidKeyException(ce.toString());
            }
        }
        else
            throw new InvalidKeyException("Invalid wrappedKeyType: only unwraps secret keys");
    }

    /**
     * Reports the bit length by translating the key, the same way initialize does; a null key or a
     * non-RSA key gives InvalidKeyException.
     */
    protected int engineGetKeySize(java.security.Key key)
        throws InvalidKeyException
    {
        if (key == null)
            throw new InvalidKeyException("Key reference is null");
        else if (key instanceof RSAPublicKey)
        {
            PublicKey pk = 
                IxvetroJCEKeyTranslator
                .jceRSAPublicKeyToIxvetro((RSAPublicKey) key);
            return pk.getBitLength();
        }
        else if (key instanceof RSAPrivateKey)
        {
            PrivateKey pk =
                IxvetroJCEKeyTranslator
                .jceRSAPrivateKeyToIxvetro((RSAPrivateKey) key);
            return pk.getBitLength();
        }
        else
        {
            throw new InvalidKeyException("Key was nto an RSA public or private key");
        }
    }
}
