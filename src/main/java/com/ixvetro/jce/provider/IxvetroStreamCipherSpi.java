/*
 * Adapts a com.ixvetro.crypto.Cipher stream-cipher engine to the JCE CipherSpi contract for keys
 * in RAW format. Each engineInit overload stores a random source, runs initialize to create or
 * re-key the engine for one of the four JCE operation modes, and records its own arguments. Update
 * passes data straight through the engine, with output the same length as input. After a
 * successful doFinal, reinitialize replays the recorded init so the next message starts from a
 * freshly keyed engine. Wrap and unwrap convert keys between JCE and engine forms, and only the
 * ECB and NoPadding names are accepted.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Padding;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
    This class extends CipherSpi and thus it provides the functionality
    of the Cipher abstract class. The concrete implementations extend this
    IxvetroStreamCipherSpi class, and just construct the cipher engine
    with the appropriate algorithm identifier for each algorithm.
*/

public abstract class IxvetroStreamCipherSpi extends CipherSpi 
{
	static {
		// Runs once when the class is loaded, before any instance exists.
		JCEVerifier.performAuthentication();
	}

	/**
	 * Created by the first successful initialize and re-keyed in place by later ones.
	 */
	protected com.ixvetro.crypto.Cipher cipher;
	protected AlgorithmIdentifier algID;
	protected int mode = 0;
	private Padding.ID padding = Padding.NONE;
	/**
	 * Operation mode of the last successful initialize, checked by wrap and unwrap.
	 */
	private int opMode;

	protected RandomBitsSource random;

	private byte[] buffer;
	private int bufferPos;

	/**
	 * Set by initialize and never cleared; update, doFinal, wrap and unwrap throw
	 * IllegalStateException until it is true.
	 */
	private boolean initialized = false;

	IxvetroStreamCipherSpi (AlgorithmIdentifier id)
	{
		algID=id;
	}

	/**
	 * Any name other than ECB, in any letter case, is rejected; ECB itself is accepted without
	 * changing any state.
	 */
	protected void engineSetMode(String s) throws NoSuchAlgorithmException {
		//only allow ECB (which is no mode...)
		if ( ! s.equalsIgnoreCase("ECB") ) {
			throw new NoSuchAlgorithmException(s + " not supported");
		}
	}

	protected void engineSetPadding(String s) throws NoSuchPaddingException {
		//stream ciphers don't use padding
		if ( ! s.equalsIgnoreCase("NoPadding") ) {
			throw new NoSuchPaddingException
				("Padding not supported: " + s);
		}
	}

	/**
	 * Tags for which init overload ran last, read by reinitialize to pick the overload to replay.
	 */
	private static final int ENGINE_INIT_KEY_ALG_RND			     = 1;

	private static final int ENGINE_INIT_KEY_ALGSPEC_RND 	 = 2;

	private static final int ENGINE_INIT_KEY_RND 			       = 3;

	private int        engineInitMethod;

	/**
	 * Arguments of the most recent init; values the recorded overload does not take are nulled.
	 */
	private int        engineInitMode;
	private Key        engineInitKey;
	private AlgorithmParameters engineInitParams;
	private SecureRandom        engineInitRandom;
	private AlgorithmParameterSpec engineInitParamSpec;

	protected void engineInit(int opmode, Key key,
	                         SecureRandom random) 
	                         throws InvalidKeyException {
        // With a null SecureRandom this overload falls back to RandomBitsSource.getDefault(),
        // whereas the spec overload below leaves the field null.
        this.random = (random == null)?RandomBitsSource.getDefault():new SRRandomBitsSource(random);

		initialize(opmode, key);

		engineInitMethod   = ENGINE_INIT_KEY_RND;
		this.engineInitMode     = opmode;
		this.engineInitKey  = key;
		this.engineInitParams = null;
		this.engineInitRandom = random;
		this.engineInitParamSpec = null;
	}

	protected void engineInit(int opmode,
                         Key key,
                         AlgorithmParameterSpec params,
                         SecureRandom random)
						 throws InvalidKeyException, InvalidAlgorithmParameterException {
		// A null SecureRandom leaves random null here.
		this.random = (random == null)?null:new SRRandomBitsSource(random);
		initialize(opmode, key);

		engineInitMethod     = ENGINE_INIT_KEY_ALGSPEC_RND;
		this.engineInitMode  = opmode;
		this.engineInitKey   = key;
		this.engineInitParams= null;
		this.engineInitRandom= random;
		this.engineInitParamSpec = params;
	}	
	
    protected void engineInit(int opmode,
                         Key key,
                         AlgorithmParameters params,
                         SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The stream cipher takes no parameters, so none are handed on; the spec overload does not
		// use them either.
		this.engineInit(opmode, key, 
                    (AlgorithmParameterSpec)null, 
                    random);
		

		//we need this when reinitializing
		engineInitMethod     = ENGINE_INIT_KEY_ALG_RND;
		// These assignments overwrite what the spec overload just recorded, so reinitialize
		// replays this overload with the original AlgorithmParameters.
		this.engineInitMode  = opmode;
		this.engineInitKey   = key;
		this.engineInitParams = params;
		this.engineInitRandom = random;
		this.engineInitParamSpec = null;

	}
	
	/**
	 * Accepts the four JCE opmodes, and any other value throws IllegalStateException rather than
	 * InvalidKeyException. The key must report format RAW, in any letter case, and is cast to
	 * SecretKey. Key, identifier and cipher errors from the engine all become InvalidKeyException.
	 * opMode and initialized change only after success, so a failed init leaves the earlier state
	 * in place.
	 */
	private void initialize (int opmode, Key key)
	throws InvalidKeyException {
		if ((opmode == javax.crypto.Cipher.ENCRYPT_MODE) ||
			(opmode == javax.crypto.Cipher.DECRYPT_MODE) ||
			(opmode == javax.crypto.Cipher.UNWRAP_MODE) ||
			(opmode == javax.crypto.Cipher.WRAP_MODE)) 
		{
			if(key.getFormat().equalsIgnoreCase("RAW"))
			{
				try
				{
					// The first init builds the engine with getInstance, and later inits re-key
					// the same engine object through initialize.
					if(cipher == null)
						cipher = Cipher.getInstance
								(algID,
								IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
					else
						cipher.initialize
								(algID,
								IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
				} catch (com.ixvetro.crypto.InvalidKeyException e) {
					throw new InvalidKeyException (e.getMessage());
				} catch (AlgorithmIdentifierException e) {
					throw new InvalidKeyException(e.getMessage());
				} catch (CipherException ce) {
					throw new InvalidKeyException(ce.getMessage());
				}
			}
			else
			{
				throw new InvalidKeyException
					("can't initialize with key format '" + key.getFormat() 
						+ "' (supports RAW only)");
			}
		}
		else {
				throw new IllegalStateException ("Mode not supported: " + opmode);
			}

		opMode = opmode;
		initialized = true;
	}

	/**
	 * Replays the recorded init overload with its stored arguments, which re-keys the engine so
	 * the next message starts a fresh key stream. The ALG_RND case itself goes through the spec
	 * overload. These arguments already succeeded once, so checked exceptions become
	 * IllegalStateException.
	 */
	private void reinitialize() 
	{
		try
		{
			//assume we already have an initialized engine
			if(engineInitMethod == ENGINE_INIT_KEY_ALG_RND)
				this.engineInit(engineInitMode, 
					engineInitKey, 
					engineInitParams, 
					engineInitRandom);
			else
				if(engineInitMethod == ENGINE_INIT_KEY_ALGSPEC_RND)
					this.engineInit(engineInitMode, 
						engineInitKey, 
						engineInitParamSpec, 
						engineInitRandom);
				else
					if(engineInitMethod == ENGINE_INIT_KEY_RND)
						this.engineInit(engineInitMode, engineInitKey, engineInitRandom); 
					else throw new IllegalStateException
						("Error occured when re-initializing the object: unknown initialization method");
		}catch (InvalidAlgorithmParameterException ape)
		{
			//should not reach here
			throw new IllegalStateException(ape.toString());
		}
		catch (InvalidKeyException ike)
		{
			//should not reach here
			throw new IllegalStateException(ike.toString());
		}
	}

	/**
	 * Block size 1 and output size equal to input size fit a stream cipher: 37 input bytes give 37
	 * output bytes, and nothing is held back between calls.
	 */
	protected int engineGetBlockSize() {
		return 1;
	}

	protected int engineGetOutputSize(int inputLen) {
		return inputLen;
	}

	protected byte[] engineGetIV() {
		//we don't use it.. ECB mode
		return null;
	}

	protected AlgorithmParameters engineGetParameters() {
		//we don't use it
		return null;		
	}

	/**
	 * Update runs the key stream on over the input, so input split over several updates gives
	 * the same output as one call over the whole input; only doFinal re-keys the engine.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		if (!initialized) {
			throw new IllegalStateException ("Cipher not initialized");
		}
		try {
			// Engine failures surface as an unchecked RuntimeException, since this method declares
			// no checked exception.
			return cipher.encrypt(input, inputOffset, inputLen, false);
		} catch (CipherException ce) {
			throw new RuntimeException(ce.toString());
		}
	}

	protected int engineUpdate(byte[] input,
                           int inputOffset,
                           int inputLen,
                           byte[] output,
                           int outputOffset) throws ShortBufferException {
		// Room is measured with engineGetOutputSize, so the output array from outputOffset on must
		// hold inputLen bytes: a 20-byte array at offset 8 takes at most 12 input bytes.
		if ((output.length - outputOffset) < engineGetOutputSize(inputLen)) {
			throw new ShortBufferException ("The output buffer is too small");
		}
		byte[] buf = engineUpdate (input, inputOffset, inputLen);
		System.arraycopy (buf, 0, output, outputOffset, buf.length);
		return buf.length;
	}

	protected byte[] engineDoFinal (byte[] input, int inputOffset, int inputLen)
	throws IllegalBlockSizeException, BadPaddingException {
		if (!initialized) {
			throw new IllegalStateException ("Cipher not initialized");
		}

		byte[] output = null;
		try {
			
			// Calls encrypt without the false flag that update passes.
			output = cipher.encrypt(
				input, 
				inputOffset, 
				inputLen
				);
			
		} catch (CipherException ce) {
			throw new RuntimeException(ce.toString());
		}

		// Re-keys through the recorded init so the next message does not continue this key stream;
		// it runs only when encrypt succeeded.
		this.reinitialize();

		return output;
	}

	protected int engineDoFinal(byte[] input, 
                                       int inputOffset, 
                                       int inputLen, 
                                       byte[] output, 
                                       int outputOffset)
        throws ShortBufferException,
               IllegalBlockSizeException,
               BadPaddingException {

		// Same room check as in update, made before any data reaches the engine, so a short buffer
		// leaves the key stream where it was.
		if ((output.length - outputOffset) < engineGetOutputSize(inputLen)) {
			throw new ShortBufferException ("The output buffer is too small");
		}

		byte[] buf = engineDoFinal (input, inputOffset, inputLen);

		System.arraycopy (buf, 0, output, outputOffset, buf.length);
		return buf.length;
	}

	/**
	 * After these checks only WRAP_MODE remains, since ENCRYPT, DECRYPT and UNWRAP are rejected
	 * here and initialize admits no other mode.
	 */
	protected byte[] engineWrap(Key key) 
	throws IllegalBlockSizeException, InvalidKeyException {
		if (!initialized) {
			throw new IllegalStateException ("Cipher not initialized");
		}
		//only accept wrapping
		if (( opMode == javax.crypto.Cipher.ENCRYPT_MODE ) ||
			( opMode == javax.crypto.Cipher.DECRYPT_MODE )) {
			throw new IllegalStateException
					("Illegal use: cipher initialized " +
					"for encryption/decryption only");
		} 
		if (opMode == javax.crypto.Cipher.UNWRAP_MODE) {
			throw new IllegalStateException
					("Illegal use: cipher initialized " +
					"for wrapping only");
		}
		if(! (key instanceof PrivateKey || key instanceof SecretKey) )
		{
			throw new InvalidKeyException("The key to be wrapped is not a private key nor a secret key");
		}

		try
		{
			// Private keys are tested first, so a key implementing both interfaces is wrapped as a
			// private key.
			if(key instanceof PrivateKey)
				return cipher.wrapKey(IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey)key));
			else
				if(key instanceof SecretKey)
					return cipher.wrapKey(IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
				else
			throw new InvalidKeyException("The key to be wrapped is not a private key nor a secret key");

		} catch (CipherException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	/**
	 * Only UNWRAP_MODE reaches the translation; type selects a private or a secret key, and any
	 * other type, such as PUBLIC_KEY, raises InvalidKeyException.
	 */
	protected Key engineUnwrap(byte[] wrappedKey,
                           String algorithm,
                           int type)
                           throws InvalidKeyException, NoSuchAlgorithmException {
		if (!initialized) {
			throw new IllegalStateException ("Cipher not initialized");
		}
		//only accept unwrapping
		if (( opMode == javax.crypto.Cipher.ENCRYPT_MODE ) ||
			( opMode == javax.crypto.Cipher.DECRYPT_MODE )) {
			throw new IllegalStateException
					("Illegal use: cipher initialized " +
					"for encryption/decryption only");
		} 
		if ((opMode == javax.crypto.Cipher.UNWRAP_MODE)) 
		{
			try
			{
				if(type == javax.crypto.Cipher.PRIVATE_KEY)
				{
					return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(
						cipher.unwrapPrivateKey(wrappedKey));
				}
				else if (type == javax.crypto.Cipher.SECRET_KEY)
				{
					// The algorithm name is turned into an OID to build the identifier the engine
					// needs, and the same name is kept on the returned SecretKeyImpl.
					com.ixvetro.crypto.SymmetricKey sKeyTmp =
					cipher.
					unwrapSymmetricKey
					(wrappedKey,
					new AlgorithmIdentifier(
					IxvetroAlgorithmParametersSpi.stringToOid(algorithm)));
					return new SecretKeyImpl(sKeyTmp, algorithm);
				}
				else throw new InvalidKeyException(
						"The key to be wrapped is not a private key nor a secret key");
			} catch (CipherException e) {
				throw new InvalidKeyException(e.toString());
			}
		}
		else {
			throw new IllegalStateException 
					("Illegal use: cipher initialized " +
					"for unwrapping only");
		}

	}

	/**
	 * Rejects null keys and keys whose format is not exactly RAW. Otherwise it returns 8 times
	 * keySize(), treating keySize() as bytes for the bit count that the JCE asks for, so 16 gives
	 * 128.
	 */
	protected int engineGetKeySize (Key key) throws InvalidKeyException
	{
		if(key == null || ! "RAW".equals(key.getFormat()))
			throw new InvalidKeyException("Key is not in a valid format");
		
		else
		{
			SymmetricKey sKey = IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key);

			return 8 * (sKey.keySize()); 
		}

	}

}
