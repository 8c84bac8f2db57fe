/*
 * Encrypts and decrypts with a password-based scheme through the toolkit's Cipher. Each engineInit
 * form leads to init, which fixes the scheme with its salt and iteration count, the password and
 * the direction; reset then builds a fresh toolkit cipher from them. Updates and doFinal pass
 * through process to that cipher, and doFinal, wrap and unwrap all call reset afterwards, so one
 * init serves any number of messages. The cipher is null until an init succeeds.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.PBEAlgorithmIdentifier;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.PbeSecretKeyImpl;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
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
import javax.crypto.spec.PBEParameterSpec;

/**
 * Base of the password-based ciphers. The scheme comes from the key, a PbeSecretKeyImpl made by
 * one of the PBE key factories, and the salt and iteration count from the PBEParameterSpec (or
 * from the key, when it carries them). The identifier the subclasses give is not used: the key's
 * scheme names the cipher.
 */
public abstract class IxvetroPBESpi extends CipherSpi
{
    static {
        // Runs once, when the class is first initialised, before any instance can be built.
        JCEVerifier.performAuthentication();
    }

    /**
     * Fixed by the subclass; engineSetMode and engineSetPadding accept only these values, compared
     * without regard to case.
     */
    protected String mode;
    protected String padding;

    /**
     * Set by init: the scheme, the password and the direction are kept so that reset can rebuild
     * cipher from them.
     */
    private Cipher cipher;
    private boolean encrypting;
    private PBEAlgorithmIdentifier scheme;
    private String password;

    IxvetroPBESpi(AlgorithmIdentifier family)
    {
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        if (!mode.equalsIgnoreCase(this.mode))
            throw new NoSuchAlgorithmException(this.mode + " only supported");
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        if (!padding.equalsIgnoreCase(this.padding))
            throw new NoSuchPaddingException(this.padding + " only supported");
    }

    protected int engineGetOutputSize(int inputLen)
    {
        // An upper bound that leaves room for one whole block of padding; with an 8-byte block, 20
        // input bytes give 28.
        return inputLen + engineGetBlockSize();
    }

    protected byte[] engineGetIV()
    {
        // No IV or parameters are reported, so a caller must keep its own salt and iteration count
        // to decrypt later.
        return null;
    }

    protected AlgorithmParameters engineGetParameters()
    {
        return null;
    }

    /**
     * Without parameters the key must carry its salt and iteration count.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
        // The random source is not used; the key's own scheme identifier supplies the salt and
        // iteration count.
        PbeSecretKeyImpl pbeKey = pbeKey(key);
        init(opmode, pbeKey, pbeKey.getAlgID());
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (params == null) {
            engineInit(opmode, key, random);
            return;
        }
        if (!(params instanceof PBEParameterSpec))
            throw new InvalidAlgorithmParameterException("A PBEParameterSpec is required");
        PbeSecretKeyImpl pbeKey = pbeKey(key);
        try {
            // The OID of the key's scheme is kept, but the salt and count of the spec replace any
            // that the key carries.
            init(opmode, pbeKey, PBEAlgorithmIdentifier.getInstance(pbeKey.getAlgID().getOID(),
                ((PBEParameterSpec)params).getSalt(),
                ((PBEParameterSpec)params).getIterationCount()));
        }
        catch (AlgorithmIdentifierException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        try {
            // The parameters are read back as a PBEParameterSpec; a null goes on as null and so
            // takes the key-only path.
            engineInit(opmode, key, params == null ? null :
                params.getParameterSpec(PBEParameterSpec.class), random);
        }
        catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    private static PbeSecretKeyImpl pbeKey(Key key) throws InvalidKeyException
    {
        // Only keys of this provider hold the password and the scheme; a foreign PBEKey must first
        // go through a PBE key factory of this provider.
        if (!(key instanceof PbeSecretKeyImpl))
            throw new InvalidKeyException("The key must come from a PBE key factory of Ixvetro");
        return (PbeSecretKeyImpl)key;
    }

    private void init(int opmode, PbeSecretKeyImpl key, PBEAlgorithmIdentifier scheme)
        throws InvalidKeyException
    {
        // Reached with a null salt when the key was made without parameters and no
        // PBEParameterSpec was given.
        if (scheme.getSalt() == null)
            throw new InvalidKeyException("No salt and iteration count for " + key.getAlgorithm());
        this.scheme = scheme;
        password = key.getPassword();
        // WRAP_MODE counts as encrypting; DECRYPT_MODE, UNWRAP_MODE and any other value decrypt.
        encrypting = opmode == javax.crypto.Cipher.ENCRYPT_MODE ||
            opmode == javax.crypto.Cipher.WRAP_MODE;
        reset();
    }

    private void reset() throws InvalidKeyException
    {
        try {
            cipher = Cipher.getInstance(scheme, password);
        }
        catch (AlgorithmIdentifierException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    private byte[] process(byte[] in, int off, int len, boolean last) throws CipherException
    {
        // A null input is treated as empty, so doFinal(null, 0, 0) still ends the message.
        if (in == null)
            in = new byte[0];
        return encrypting ? cipher.encrypt(in, off, len, last) :
            cipher.decrypt(in, off, len, last);
    }

    protected byte[] engineUpdate(byte[] in, int off, int len)
    {
        try {
            return process(in, off, len, false);
        }
        catch (CipherException e) {
            // engineUpdate declares no checked exception, so a cipher failure comes out as an
            // IllegalStateException.
            throw new IllegalStateException(e.getMessage());
        }
    }

    protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException
    {
        return copy(engineUpdate(in, off, len), out, outOff);
    }

    protected byte[] engineDoFinal(byte[] in, int off, int len)
        throws IllegalBlockSizeException, BadPaddingException
    {
        try {
            return process(in, off, len, true);
        }
        catch (CipherException e) {
            // Any cipher failure at the end of a message is reported as a BadPaddingException.
            throw new BadPaddingException(e.getMessage());
        }
        finally {
            // The same key and parameters serve the next message.
            try {
                reset();
            }
            catch (InvalidKeyException e) {
                // A failure here comes out as an IllegalStateException and replaces any exception
                // thrown in the try block.
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return copy(engineDoFinal(in, off, len), out, outOff);
    }

    /**
     * Like doFinal, a wrap or unwrap leaves the cipher set up afresh for the next one.
     */
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
    {
        // Public keys are refused; the cast in the conditional lets both toolkit key types meet as
        // one Key.
        if (!(key instanceof PrivateKey || key instanceof SecretKey))
            throw new InvalidKeyException("The key to be wrapped is not a private key nor a secret key");
        try {
            return cipher.wrapKey(key instanceof PrivateKey ? (com.ixvetro.crypto.Key)
                IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro((PrivateKey)key) :
                IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
        }
        catch (CipherException e) {
            throw new InvalidKeyException(e.toString());
        }
        finally {
            reset();
        }
    }

    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        // Public keys are not unwrapped; any type other than PRIVATE_KEY or SECRET_KEY is
        // rejected.
        if (type != javax.crypto.Cipher.PRIVATE_KEY && type != javax.crypto.Cipher.SECRET_KEY)
            throw new InvalidKeyException("Only private and secret keys are unwrapped");
        try {
            // The algorithm name of a secret key is mapped to an OID that tells the toolkit which
            // symmetric key it unwraps, and the same name labels the returned key.
            return type == javax.crypto.Cipher.PRIVATE_KEY ?
                (Key)IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(cipher.unwrapPrivateKey(wrappedKey)) :
                new SecretKeyImpl(cipher.unwrapSymmetricKey(wrappedKey, new AlgorithmIdentifier(
                    IxvetroAlgorithmParametersSpi.stringToOid(algorithm))), algorithm);
        }
        catch (CipherException e) {
            throw new InvalidKeyException(e.toString());
        }
        finally {
            reset();
        }
    }

    private static int copy(byte[] result, byte[] out, int outOff) throws ShortBufferException
    {
        // Checks the room left after outOff, not out.length; a 24-byte result written at offset 10
        // into a 32-byte buffer fails, since only 22 bytes remain.
        if (out.length - outOff < result.length)
            throw new ShortBufferException("The output buffer is too small");
        System.arraycopy(result, 0, out, outOff, result.length);
        return result.length;
    }
}
