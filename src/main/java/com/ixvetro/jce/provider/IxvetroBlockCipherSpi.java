/*
 * Adapts a block cipher from the com.ixvetro.crypto package to the JCE CipherSpi contract, with
 * ECB or CBC mode, PKCS5 or no padding, encryption and decryption, and key wrapping and
 * unwrapping. engineSetMode and engineSetPadding change algID and padding, and initialize reads
 * both, so they take effect at the next init. Each engineInit overload turns its arguments into an
 * algID, calls initialize to create or re-key the cipher, and records the arguments so
 * reinitialize can replay the same call after doFinal. engineUpdate keeps partial blocks in buffer
 * and passes only whole blocks to compute, and engineDoFinal flushes them with end set to true.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.BlockCipher;
import com.ixvetro.crypto.CBCAlgorithmIdentifier;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Padding;
import com.ixvetro.crypto.RC2AlgorithmIdentifier;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Concrete subclasses pass a starting identifier to the package-access constructor. Its OID drives
 * mode changes and block-size lookups before any cipher exists.
 */
abstract public class IxvetroBlockCipherSpi extends CipherSpi {

    //Package access constructors
    IxvetroBlockCipherSpi(AlgorithmIdentifier algID) {
	// The OID kept here is what engineSetMode and the engineInit overloads rebuild the identifier
	// from.
	this.algID = algID;
    }

    // 0 = ECB, 1 = CBC
    protected int mode = 0;

    /**
     * PKCS5 stays in force unless engineSetPadding is called.
     */
    private Padding.ID padding = Padding.PKCS5;

    //Checks that the requested mode is supported
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
	// Matching ignores case, so "cbc" selects CBC. algID is swapped for the ECB or CBC variant of
	// the same OID. A null mode string throws NullPointerException.
	if (mode.equalsIgnoreCase("ECB")) {
	    this.mode = 0;
	    algID = IxvetroAlgorithmParametersSpi.getECBOID(algID.getOID());
	}
	else if (mode.equalsIgnoreCase("CBC")) {
	    this.mode = 1;
	    algID = IxvetroAlgorithmParametersSpi.getCBCOID(algID.getOID());
	}
	    else {
		// Any other mode leaves both mode and algID unchanged.
		throw new NoSuchAlgorithmException(mode + " not supported");
	    }
    }

    //Checks that the requested padding scheme is supported
    protected void engineSetPadding(String padding)
	throws NoSuchPaddingException 
    {
	// Only "NoPadding", "PKCS5Padding" and "PKCS5" are accepted, in any case.
	if (padding.equalsIgnoreCase("NoPadding")) {
	    this.padding = Padding.NONE;
	}
	else if (padding.equalsIgnoreCase("PKCS5Padding") ||
		padding.equalsIgnoreCase("PKCS5")) 
	    this.padding = Padding.PKCS5;
	else throw new NoSuchPaddingException("Unknown padding: " + padding);
    }

    /**
     * Created by the factory on the first initialize and re-initialized in place after that.
     */
    protected BlockCipher cipher;
    /**
     * JCE operation mode (ENCRYPT, DECRYPT, WRAP, UNWRAP). It is separate from the ECB/CBC field
     * mode.
     */
    private int opMode;
    protected AlgorithmIdentifier algID;
    protected RandomBitsSource random;
    /**
     * True from a successful initialize until engineDoFinal clears it. The key-and-random
     * engineInit reads it to decide whether to keep the current IV.
     */
    private boolean initialized = false;
    /**
     * Holds fewer than one block of input carried between update calls. bufferPos counts the valid
     * bytes at its start.
     */
    private byte[] buffer;
    private int bufferPos;

    /**
     * Tags telling reinitialize which engineInit overload to replay.
     */
    private static final int ENGINE_INIT_KEY_ALG_RND = 1;
    private static final int ENGINE_INIT_KEY_ALGSPEC_RND = 2;
    private static final int ENGINE_INIT_KEY_RND = 3;
    /**
     * Each engineInit sets these after initialize succeeds, so a failed init leaves the previous
     * record in place.
     */
    private int engineInitMethod;
    private int engineInitMode;
    private Key engineInitKey;
    private AlgorithmParameters engineInitParams;
    private SecureRandom engineInitRandom;
    private AlgorithmParameterSpec engineInitParamSpec;

    protected void engineInit(int opmode, Key key, SecureRandom random) 
	throws InvalidKeyException
    {
	// A null SecureRandom falls back to the library's default bit source.
	this.random = random == null ? RandomBitsSource.getDefault() :
	    new SRRandomBitsSource(random);
	// A fresh identifier is built from the current OID. For CBC a new init drops the IV that the
	// cipher made on the previous one, so a new IV is made; the reset after doFinal keeps it.
	if (algID instanceof CBCAlgorithmIdentifier)
	    try {
		algID = new CBCAlgorithmIdentifier(algID.getOID(), 
						   initialized ? null : algID.getParameters());
	    }
	    catch (AlgorithmIdentifierException e) {
		// Identifier problems are reported as key problems because this overload may only throw
		// InvalidKeyException.
		throw new InvalidKeyException(e.toString());
	    }
	else
	    algID = new AlgorithmIdentifier(algID.getOID());
	initialize(opmode, key);
	// Recorded only after initialize returns, so reinitialize replays the last init that worked.
	engineInitMethod = ENGINE_INIT_KEY_RND;
	engineInitMode = opmode;
	engineInitKey = key;
	engineInitParams = null;
	engineInitRandom = random;
	engineInitParamSpec = null;
    }
    protected void engineInit(int opmode, Key key,
			      AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidKeyException, 
	       InvalidAlgorithmParameterException 
    {
	this.random = random == null ? RandomBitsSource.getDefault() :
	    new SRRandomBitsSource(random);
	// An IvParameterSpec always yields a CBC identifier for the current OID carrying the given IV.
	if (params instanceof IvParameterSpec) {
	    byte[] iv = ((IvParameterSpec)params).getIV();
	    algID = new CBCAlgorithmIdentifier(algID.getOID(), iv);
	}
	else if (params instanceof RC2ParameterSpec) {
	    byte[] iv = ((RC2ParameterSpec)params).getIV();
	    int keyLength = ((RC2ParameterSpec)params).getEffectiveKeyBits();
	    // The RC2 identifier is built from the IV and effective key bits alone, without the
	    // current OID.
	    algID = new RC2AlgorithmIdentifier(iv, keyLength);
	}
	// Other parameter types leave algID unchanged
	initialize(opmode, key);
	// Unlike the key-and-random overload, this one keeps algID from the spec on replay, so each
	// operation reuses the same IV.
	engineInitMethod = ENGINE_INIT_KEY_ALGSPEC_RND;
	engineInitMode = opmode;
	engineInitKey = key;
	engineInitParams = null;
	engineInitRandom = random;
	engineInitParamSpec = params;
    }
 
    protected void engineInit(int opmode, Key key,
			      AlgorithmParameters params, SecureRandom random)
	throws InvalidKeyException, 
	       InvalidAlgorithmParameterException 
    {
	// RC2 parameters are read as RC2ParameterSpec and everything else as IvParameterSpec, and the
	// spec overload then does the work.
	String alg = params.getAlgorithm();
	AlgorithmParameterSpec spec = null;
	try {
	    if (alg.equalsIgnoreCase("RC2"))
		spec = params.getParameterSpec(RC2ParameterSpec.class);
	    else
		spec = params.getParameterSpec(IvParameterSpec.class);
	    // The delegated call records itself as the spec overload. The assignments below overwrite
	    // that record so reinitialize replays this overload with the original AlgorithmParameters.
	    engineInit(opmode, key, spec, random);
	}
	catch (InvalidParameterSpecException e) {
	    // A parameter object that cannot produce the requested spec type is reported as unsuitable
	    // parameters.
	    throw new InvalidAlgorithmParameterException("The given algorithm " +
	    "parameters are inappropriate");
	}
	engineInitMethod = ENGINE_INIT_KEY_ALG_RND;
	engineInitMode = opmode;
	engineInitKey = key;
	engineInitParams = params;
	engineInitRandom = random;
	engineInitParamSpec = null;
    }

    /**
     * Runs after algID is final for this init. It rejects unknown opmodes with an unchecked
     * exception, then checks the IV, then builds or re-keys the cipher.
     */
    private void initialize(int opmode, Key key) 
	throws InvalidKeyException
    {
	if (opmode == javax.crypto.Cipher.ENCRYPT_MODE ||
	    opmode == javax.crypto.Cipher.DECRYPT_MODE ||
	    opmode == javax.crypto.Cipher.WRAP_MODE ||
	    opmode == javax.crypto.Cipher.UNWRAP_MODE)
	    ;
	else throw new IllegalStateException("Mode not supported: " + opmode);
	// The IV check runs before the key is touched, so a CBC decrypt without an IV fails before the
	// cipher changes.
	checkIV(opmode);
	// Only RAW-encoded keys are accepted, and they are cast to SecretKey for translation.
	if (key.getFormat().equalsIgnoreCase("RAW")) {
	    try {
		// The first call builds the cipher through the factory. Later calls re-key that same
		// object with the new identifier, key and padding.
		if (cipher == null)
		    cipher = (BlockCipher) Cipher.getInstance(algID,
			IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key),
						padding);
		else
		    cipher.initialize(algID,
			IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key),
						padding);
	    }
	    catch (com.ixvetro.crypto.InvalidKeyException e) {
		// Every library exception from setup is rethrown as the JCE InvalidKeyException, which is
		// all the callers declare.
		throw new InvalidKeyException(e.getMessage());
	    }
	    catch (AlgorithmIdentifierException e) {
		throw new InvalidKeyException(e.getMessage());
	    }
	    catch (CipherException e) {
		throw new InvalidKeyException(e.getMessage());
	    }
	    opMode = opmode;
	    // A new empty buffer discards any bytes left over from an earlier unfinished operation.
	    buffer = new byte[cipher.getBlockSize()];
	    bufferPos = 0;
	    initialized = true;
	    // CBC without an IV: take the identifier (with IV) from the cipher
	    if (mode == 1 && 
	(!(algID instanceof CBCAlgorithmIdentifier) ||
	 ((CBCAlgorithmIdentifier)algID).getIV() == null))
		algID = cipher.getAlgID();
	}
	else throw new InvalidKeyException("can't initialize with key format "
	+ "'" + key.getFormat() + "' (supports RAW only)");
    }

    /**
     * Replays the last recorded engineInit with the same arguments. Callers clear initialized
     * first, which affects how the key-and-random overload treats the IV.
     */
    private void reinitialize() {
	try {
	    if (engineInitMethod == ENGINE_INIT_KEY_ALG_RND)
		engineInit(engineInitMode, engineInitKey, engineInitParams,
		    engineInitRandom);
	    else if (engineInitMethod == ENGINE_INIT_KEY_ALGSPEC_RND)
		engineInit(engineInitMode, engineInitKey, engineInitParamSpec,
		    engineInitRandom);
	    else if (engineInitMethod == ENGINE_INIT_KEY_RND)
		engineInit(engineInitMode, engineInitKey, engineInitRandom);
	    else throw new IllegalStateException("Error occured when re-" +
		"initializing the object: unknown initialization method");
	}
	catch (InvalidAlgorithmParameterException e) {
	    // Checked init exceptions become IllegalStateException because engineDoFinal cannot
	    // declare them.
	    throw new IllegalStateException(e.toString());
	}
	catch (InvalidKeyException e) {
	    throw new IllegalStateException(e.toString());
	}
    }

    // Decryption and unwrapping in CBC mode need an IV
    protected void checkIV(int opmode) throws InvalidKeyException {
	// Decryption and unwrapping in CBC mode need algID to be a CBC or RC2 identifier with a
	// non-null IV. Encryption and wrapping pass even without an IV, and ECB always passes.
	if ((opmode == javax.crypto.Cipher.DECRYPT_MODE ||
	     opmode == javax.crypto.Cipher.UNWRAP_MODE) &&
	    (mode == 1) &&
	 !((algID instanceof CBCAlgorithmIdentifier) &&
	  ((CBCAlgorithmIdentifier)algID).getIV() != null)
	    &&
	 !((algID instanceof RC2AlgorithmIdentifier) &&
	  (((RC2AlgorithmIdentifier)algID).getIV() != null))
				   ) 
	    throw new InvalidKeyException("Invalid value for the IV: it is null");
    }

    /**
     * Before the first init the block size comes from the OID table, and after it from the cipher
     * itself.
     */
    protected int engineGetBlockSize() {
	if (cipher == null)
	    try {
		return IxvetroAlgorithmParametersSpi.getBlockSize(algID.getOID());
	    }
	    catch (NoSuchAlgorithmException e) {
		throw new IllegalStateException(e.toString());
	    }
	else
	    return cipher.getBlockSize();
    }

    /**
     * Encryption, wrapping or no init: total = input + buffered, rounded down to whole blocks,
     * plus one block for PKCS5. With block 8, bufferPos 3 and input 10, 13 rounds to 8 and PKCS5
     * gives 16 (NoPadding gives 8). Decryption returns the unrounded 13 as an upper bound.
     */
    protected int engineGetOutputSize(int inputLength) {
	int roundedLength = inputLength + bufferPos;
	if ((initialized && (opMode == javax.crypto.Cipher.ENCRYPT_MODE ||
		opMode == javax.crypto.Cipher.WRAP_MODE)) || !initialized) {
	    int bs = engineGetBlockSize();
	    int remainder = roundedLength % bs;
	    roundedLength -= remainder;
	    if (padding == Padding.NONE)
		;
	    else if (padding == Padding.PKCS5)
		roundedLength += engineGetBlockSize();
	    else throw new IllegalStateException("Invalid padding: " + padding);
	}
	else if (!initialized || (opMode == javax.crypto.Cipher.DECRYPT_MODE ||
		opMode == javax.crypto.Cipher.UNWRAP_MODE))
		;
	else throw new IllegalStateException("Invalid mode: DECRYPT, ENCRYPT," +
	" WRAP and UNWRAP modes only supported");
	// For decryption and unwrapping, this is the untouched sum of input and buffered bytes.
	return roundedLength;
    }

    /**
     * Returns null until a cipher exists.
     */
    protected byte[] engineGetIV() {
	if (cipher == null)
	    return null;
	// Overwrites the algID field with the cipher's identifier, so an IV the cipher generated
	// becomes visible here and in later IV checks.
	algID = cipher.getAlgID();
	if (algID instanceof CBCAlgorithmIdentifier)
	    return ((CBCAlgorithmIdentifier)algID).getIV();
	else if (algID instanceof RC2AlgorithmIdentifier)
	    return ((RC2AlgorithmIdentifier)algID).getIV();
	else return null;
    }

    /**
     * Reads the cipher's identifier into a local variable, so unlike engineGetIV it leaves the
     * field untouched. ECB, or no IV, gives null.
     */
    protected AlgorithmParameters engineGetParameters() {
	try {
	    if (cipher == null)
		return null;
	    AlgorithmIdentifier algID = cipher.getAlgID();
	    if (algID instanceof CBCAlgorithmIdentifier &&
		    ((CBCAlgorithmIdentifier)algID).getIV() != null) {
		// Parameters are looked up under this provider's name using the identifier's OID as the
		// algorithm string, then filled with the IV.
		AlgorithmParameters params = 
		    AlgorithmParameters.getInstance(IxvetroAlgorithmParametersSpi.
						    oidToString(algID.getOID()),
						    "Ixvetro");
		params.init(new IvParameterSpec(((CBCAlgorithmIdentifier)algID).
						getIV()));
		return params;
	    }
	    else if (algID instanceof RC2AlgorithmIdentifier &&
		    ((RC2AlgorithmIdentifier)algID).getIV() != null) {
		AlgorithmParameters params = 
		    AlgorithmParameters.getInstance(IxvetroAlgorithmParametersSpi.
		    oidToString(algID.getOID()), "Ixvetro");
		// RC2 parameters carry the effective key length together with the IV.
		params.init(new RC2ParameterSpec(
		((RC2AlgorithmIdentifier)algID).getEffectiveKeyLength(), 
		((RC2AlgorithmIdentifier)algID).getIV()));
		return params;
	    }
	}
	catch (NoSuchAlgorithmException e) {
	    // A missing algorithm becomes IllegalStateException, and the other failures become
	    // RuntimeException, since the method declares nothing.
	    throw new IllegalStateException("unexpected " +
		    "NoSuchAlgorithmException:  " + e.getMessage());
	} 
	catch (NoSuchProviderException e) {
	    throw new RuntimeException(e.toString());
	} 
	catch (InvalidParameterSpecException e) {
	    throw new RuntimeException(e.toString());
	}
	return null;
    }

    /**
     * Example with block 8, bufferPos 3 and input 10: roundedLength is 8. The 3 buffered bytes and
     * 5 input bytes form one block for compute. The last 5 input bytes go to buffer, so bufferPos
     * becomes 5.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLength) {
	if (!initialized)
	    throw new IllegalStateException("Cipher not initialized");
	byte[] output = null;
	int roundedLength = inputLength + bufferPos;
	// Rounding down to whole blocks means compute here always sees complete blocks, with end set
	// to false.
	roundedLength -= roundedLength % engineGetBlockSize();
	if (roundedLength > 0) {
	    try {
		if (bufferPos == 0) {
		    output = compute(input, inputOffset, roundedLength, false);
		}
		else {
		    byte[] tmp = new byte[engineGetBlockSize()];
		    System.arraycopy(buffer, 0, tmp, 0, bufferPos);
		    System.arraycopy(input, inputOffset, tmp, bufferPos, 
			    tmp.length - bufferPos);
		    byte[] tmpOutput = compute(tmp, 0, tmp.length, false);
		    output = tmpOutput;
		    // If more whole blocks follow the filled block, they are read from the input just past
		    // the bytes used to fill it.
		    if (tmp.length != roundedLength) {
			byte[] restOutput = compute(input, inputOffset + tmp.length - 
			bufferPos, roundedLength - tmp.length, false);
			// Decryption with padding holds the last block back, so the parts may be shorter
			// than their input.
			output = new byte[tmpOutput.length + restOutput.length];
			System.arraycopy(tmpOutput, 0, output, 0, tmpOutput.length);
			System.arraycopy(restOutput, 0, output, tmpOutput.length,
			    restOutput.length);
		    }
		}
	    }
	    catch (BadPaddingException e) {
		// The update signature cannot throw BadPaddingException, so the error is wrapped
		// unchecked.
		throw new IllegalStateException(e.toString());
	    }
	    // The bytes consumed from the input are roundedLength minus bufferPos, and whatever is
	    // left becomes the new buffer contents.
	    if (inputLength > (roundedLength - bufferPos)) {
		System.arraycopy(input, inputOffset + roundedLength - bufferPos,
		    buffer, 0, inputLength - (roundedLength - bufferPos));
		bufferPos = inputLength - (roundedLength - bufferPos);
	    }
	    else bufferPos = 0;
	}
	else {
	    // Not enough for a whole block: the input is appended to buffer and an empty array is
	    // returned.
	    System.arraycopy(input, inputOffset, buffer, bufferPos, inputLength);
	    bufferPos += inputLength;
	    output = new byte[0];
	}
	return output;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLength,
			       byte[] output, int outputOffset) 
	throws ShortBufferException
    {
	// The space check counts whole blocks only. The returned count may be smaller when decryption
	// holds back the last block.
	if ((output.length - outputOffset) < 
		(inputLength + bufferPos -
		((inputLength + bufferPos) % engineGetBlockSize()))) {
	    throw new ShortBufferException("The output buffer is too small");
	}
	byte[] tmp = engineUpdate(input, inputOffset, inputLength);
	System.arraycopy(tmp, 0, output, outputOffset, tmp.length);
	return tmp.length;
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLength)
	throws IllegalBlockSizeException, BadPaddingException 
    {
	if (!initialized) 
	    throw new IllegalStateException("Cipher not initialized");
	byte[] output = null;
	int roundedLength = inputLength + bufferPos;
	if (roundedLength > 0) {
	    // Example with block 8: with nothing buffered, all the input goes to compute in one call
	    // with end set to true, whatever its length.
	    if (bufferPos == 0) {
		//No buffered bytes: process the input directly
		output = compute(input, inputOffset, roundedLength, true);
	    }
	    else {
		// Buffered plus input is under one block, e.g. 3 + 2 = 5. Both are joined and finished in
		// one call, and a null input is allowed when its length is 0.
		if (engineGetBlockSize() > roundedLength) {
		    //Have to put all bytes in one buffer
		    byte[] tmp = new byte[roundedLength];
		    System.arraycopy(buffer, 0, tmp, 0, bufferPos);
		    if (input != null)
			System.arraycopy(input, inputOffset, tmp, bufferPos, 
			    inputLength);
		    output = compute(tmp, 0, roundedLength, true);
		}
		else {
		    // Example with bufferPos 3 and input 10: the first block is 3 buffered bytes plus 5
		    // input bytes, processed without end. The last 5 input bytes are finished with end set
		    // to true.
		    byte[] tmp = new byte[engineGetBlockSize()];
		    System.arraycopy(buffer, 0, tmp, 0, bufferPos);
		    System.arraycopy(input, inputOffset, tmp, bufferPos,
			tmp.length - bufferPos);
		    byte[] firstOut = compute(tmp, 0, tmp.length, false);
		    byte[] lastOut = compute(input, 
			inputOffset + tmp.length - bufferPos,
			roundedLength - tmp.length, true);
		    output = new byte[firstOut.length + lastOut.length];
		    System.arraycopy(firstOut, 0, output, 0, firstOut.length);
		    System.arraycopy(lastOut, 0, output, firstOut.length,
			lastOut.length);
		}
		bufferPos = 0;
	    }
	}
	else output = compute(new byte[0], 0, 0, true);
	// Cleared before the replay so the CBC path of engineInit reuses the identifier from this
	// operation. The object is then ready for another operation with the same key. If compute
	// throws, neither step runs.
	initialized = false;
	reinitialize();
	return output;
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLength,
				byte[] output, int outputOffset) 
	throws ShortBufferException, IllegalBlockSizeException, BadPaddingException 
    {
	// The space check uses engineGetOutputSize, which for encryption includes the PKCS5 block.
	if ((output.length - outputOffset) < engineGetOutputSize(inputLength)) {
	    throw new ShortBufferException("The output buffer is too small");
	}
	byte[] tmp = engineDoFinal(input, inputOffset, inputLength);
	System.arraycopy(tmp, 0, output, outputOffset, tmp.length);
	return tmp.length;
    }

    /**
     * Only ENCRYPT_MODE and DECRYPT_MODE reach the cipher. Library failures surface as
     * BadPaddingException, the one checked type both callers declare.
     */
    private byte[] compute(byte[] data, int offset, int length, boolean end)
	throws BadPaddingException 
    {
	byte[] ret = null;
	try {
	    if (opMode == javax.crypto.Cipher.ENCRYPT_MODE) {
		ret = cipher.encrypt(data, offset, length, end);
	    }
	    else if (opMode == javax.crypto.Cipher.DECRYPT_MODE) {
		ret = cipher.decrypt(data, offset, length, end);
	    }
	    else throw new IllegalStateException("Illegal mode: " + mode);
	}
	catch (CipherException e) {
	    throw new BadPaddingException(e.toString());
	}
	return ret;
    }

    protected byte[] engineWrap(Key key) 
	throws IllegalBlockSizeException, InvalidKeyException 
    {
	if (!initialized) 
	    throw new IllegalStateException("Cipher not initialized");
	// Only WRAP_MODE gets past these checks.
	if (opMode == javax.crypto.Cipher.ENCRYPT_MODE ||
		opMode == javax.crypto.Cipher.DECRYPT_MODE)
	    throw new IllegalStateException("Illegal use: cipher initialized for"
	    + " encryption/decryption only");
	else if (opMode == javax.crypto.Cipher.UNWRAP_MODE)
	    throw new IllegalStateException("Illegal use: cipher initialized for"
	    + " wrapping only");
	// The key is translated to the library's type and wrapped by the cipher in one call, without
	// touching buffer.
	if (key instanceof PrivateKey || key instanceof SecretKey)
	    ;
	else throw new InvalidKeyException("The key to be wrapped is not a" 
	+ " private key nor a secret key");
	try {
	    if (key instanceof PrivateKey) {
		return cipher.wrapKey(IxvetroJCEKeyTranslator.
			jcePrivateKeyToIxvetro((PrivateKey)key));
	    }
	    else if (key instanceof SecretKey) {
		return cipher.wrapKey(IxvetroJCEKeyTranslator.
			jceSecretKeyToIxvetro((SecretKey)key));
	    }
	    else throw new InvalidKeyException("The key to be wrapped is not a" 
		+ " private key nor a secret key");
	}
	catch (CipherException e) {
	    throw new InvalidKeyException(e.toString());
	}
    }

    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type) 
	throws InvalidKeyException, NoSuchAlgorithmException 
    {
	if (!initialized) 
	    throw new IllegalStateException("Cipher not initialized");
	// Only UNWRAP_MODE gets past these checks.
	if (opMode == javax.crypto.Cipher.ENCRYPT_MODE ||
		opMode == javax.crypto.Cipher.DECRYPT_MODE)
	    throw new IllegalStateException("Illegal use: cipher initialized for"
	    + " encryption/decryption only");
	else if (opMode == javax.crypto.Cipher.WRAP_MODE)
	    throw new IllegalStateException("Illegal use: cipher initialized for"
	    + " unwrapping only");
	try {
	    // Private keys come back through the translator. Secret keys use the algorithm name,
	    // mapped to an OID, to build the identifier, and are returned under that name. Any other
	    // type is rejected.
	    if (type == javax.crypto.Cipher.PRIVATE_KEY)
		return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(
			cipher.unwrapPrivateKey(wrappedKey));
	    else if (type == javax.crypto.Cipher.SECRET_KEY) {
		SymmetricKey key = cipher.unwrapSymmetricKey(wrappedKey,
				new AlgorithmIdentifier(IxvetroAlgorithmParametersSpi
				.stringToOid(algorithm)));
		return new SecretKeyImpl(key, algorithm);
	    }
	    else throw new InvalidKeyException("The key to be wrapped is not a" 
		+ " private key nor a secret key");
	}
	catch (CipherException e) {
	    throw new InvalidKeyException(e.toString());
	}
    }

    /**
     * Result is in bits: a 16-byte key gives 128. Null keys and non-RAW formats are rejected
     * first.
     */
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
	if (key == null || !"RAW".equals(key.getFormat()))
	    throw new InvalidKeyException("Key is not in a valid format");
	SymmetricKey ixvetroKey = 
	IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key);
	return ixvetroKey.keySize() * 8;
    }

    static {
	// Runs once, when the class is initialized, before any instance can be created.
	JCEVerifier.performAuthentication();
    }

}
