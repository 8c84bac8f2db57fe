/*
 * Adapts a com.ixvetro.crypto.Signature engine to the JCE SignatureSpi contract. The init methods
 * turn RSA or DSA JCE keys into the engine's own key types and hand them to the engine. Update
 * calls collect the whole message in a byte buffer, and sign or verify passes the buffered bytes
 * to the engine in one call. Each init records which overload ran and with which key and random
 * source. After a sign, or a verify that returns, the object replays that init and is ready for a
 * new message with the same key.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AuthenticationException;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
    This class extends SignatureSpi and thus it provides the functionality
    of the Signature abstract class. The concrete implementations extend this
    IxvetroSignatureSpi class, and just construct the signature engine
    with the appropriate class for each algorithm.
*/
public abstract class IxvetroSignatureSpi extends SignatureSpi
{
	/**
	 * Holds every byte given to engineUpdate since the last init, because the engine receives the
	 * message only as one array.
	 */
	private ByteArrayOutputStream buffer;
	private com.ixvetro.crypto.Signature signature;
	/**
	 * Random source handed to the engine on signing init; only the SecureRandom overload sets it,
	 * and a null SecureRandom selects RandomBitsSource.getDefault().
	 */
	private RandomBitsSource random = null;
	protected IxvetroSignatureSpi (com.ixvetro.crypto.Signature engine) {
		signature = engine;
	}

	/**
	 * Tags for which init overload ran last, read by reinitialize to replay it.
	 */
	private static final int ENGINE_INIT_PRIV_KEY     = 1;

	private static final int ENGINE_INIT_PRIV_KEY_RND = 2;

	private static final int ENGINE_INIT_PUB_KEY      = 3;

	private int engineInitMethod;

	/**
	 * Arguments of the last init, kept so reinitialize can repeat it; the values the recorded
	 * overload does not use are nulled.
	 */
	private PrivateKey engineInitPrivateKey;
	private PublicKey  engineInitPublicKey;

	private SecureRandom engineInitRandom;

	protected void engineInitSign(PrivateKey privateKey, SecureRandom random) 
	throws InvalidKeyException {
		this.random = ((random == null)?
								RandomBitsSource.getDefault():
								new SRRandomBitsSource(random));
		// The one-argument overload does the key translation and buffer reset, then records itself
		// as ENGINE_INIT_PRIV_KEY, so these assignments must come after it to record the random
		// overload and keep the SecureRandom for the replay.
		this.engineInitSign(privateKey);

		engineInitMethod      = ENGINE_INIT_PRIV_KEY_RND;
		this.engineInitPrivateKey = privateKey;
		this.engineInitPublicKey  = null;
		this.engineInitRandom = random;
	}

	protected void engineInitSign(PrivateKey privateKey) 
	throws InvalidKeyException {
		// Passes whatever the field holds at this moment, which is the source set just before when
		// called from the two-argument overload.
		signature.setRandomBitsSource(random);

		com.ixvetro.crypto.PrivateKey key;

		// Only RSA and DSA keys are accepted; any other PrivateKey, and null, fails both
		// instanceof tests and raises InvalidKeyException.
		if(privateKey instanceof RSAPrivateKey)
			key = IxvetroJCEKeyTranslator.jceRSAPrivateKeyToIxvetro((RSAPrivateKey)privateKey);
		else
			if(privateKey instanceof DSAPrivateKey)
				key = IxvetroJCEKeyTranslator.jceDSAPrivateKeyToIxvetro((DSAPrivateKey)privateKey);
			else
				throw new InvalidKeyException("Did not receive an RSA or DSA key");

		try {
			signature.setPrivateKey(key);
		} catch (com.ixvetro.crypto.InvalidKeyException e) {
			throw new InvalidKeyException(e.toString());
		}

		// Creates the buffer on the first init and empties it on later ones, dropping any message
		// fed in part.
		initialize();

		engineInitMethod      = ENGINE_INIT_PRIV_KEY;
		this.engineInitPrivateKey = privateKey;
		this.engineInitPublicKey  = null;
		this.engineInitRandom = null;
	}

	protected void engineInitVerify(PublicKey key) 
	throws InvalidKeyException {
		com.ixvetro.crypto.PublicKey k;

		if(key instanceof RSAPublicKey)
			k = IxvetroJCEKeyTranslator.jceRSAPublicKeyToIxvetro((RSAPublicKey)key);
		else
			if(key instanceof DSAPublicKey)
				k = IxvetroJCEKeyTranslator.jceDSAPublicKeyToIxvetro((DSAPublicKey)key);
			else
				throw new InvalidKeyException("Did not receive an RSA or DSA key");

		try {
			signature.setPublicKey(k);
		} catch (com.ixvetro.crypto.InvalidKeyException e) {
			throw new InvalidKeyException(e.toString());
		}

		initialize();

		engineInitMethod      = ENGINE_INIT_PUB_KEY;
		this.engineInitPrivateKey = null;
		this.engineInitPublicKey  = key;
		this.engineInitRandom = null;

	}

	void initialize() {
        if(buffer == null)
            buffer = new ByteArrayOutputStream();
        else
            buffer.reset();
	}

	/**
	 * Replays the last recorded init so the object is ready for the next message with the same
	 * key; the key was already accepted once, so an InvalidKeyException here is rethrown as
	 * IllegalStateException.
	 */
	private void reinitialize() {
		try
		{
			//assume we already have an initialized engine
			if(engineInitMethod == ENGINE_INIT_PRIV_KEY)
				this.engineInitSign(engineInitPrivateKey);
			else
				if(engineInitMethod == ENGINE_INIT_PRIV_KEY_RND)
					this.engineInitSign(engineInitPrivateKey, engineInitRandom);
				else
					if(engineInitMethod == ENGINE_INIT_PUB_KEY)
						this.engineInitVerify(engineInitPublicKey);
					else throw new IllegalStateException
						("Error occured when re-initializing the object: unknown initialization method");
		}catch (InvalidKeyException ike)
		{
			//should not reach here
			throw new IllegalStateException(ike.toString());
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		buffer.write(b);
	}

	protected void engineUpdate(byte[] in, int off, int len) throws SignatureException {
		buffer.write(in, off, len);
	}

	protected boolean engineVerify (byte[] sigBytes) 
	throws SignatureException {
		boolean result;

		// The whole buffered message goes to the engine at once; the buffer is emptied only by the
		// reinitialize that follows.
		signature.setDocument(buffer.toByteArray());
		signature.setSigBytes(sigBytes);
		try
		{
			result = signature.verify();
		} catch (AuthenticationException e) {
			throw new SignatureException(e.toString());
		}

		// Runs only when verify returns; an AuthenticationException skips it and leaves buffer and
		// state as they were.
		reinitialize();

		return result;

	}

	protected byte[] engineSign () throws SignatureException {
		byte[] result;

		signature.setDocument(buffer.toByteArray());

		try
		{
			result = signature.sign();
		} catch (com.ixvetro.crypto.SignatureException e) {
			throw new SignatureException(e.toString());
		}

		reinitialize();

		return result;
	}

	/**
	 * Both string-parameter methods throw UnsupportedOperationException, not the declared
	 * InvalidParameterException.
	 */
	protected Object engineGetParameter (String param) 
	throws InvalidParameterException
	{
		throw new UnsupportedOperationException
		("The engineGetParameter() method is not supported");
	}

	protected void engineSetParameter (String param, Object value)
	throws InvalidParameterException {
		throw new UnsupportedOperationException
		("The engineSetParameter() method is not supported");
	}

}
