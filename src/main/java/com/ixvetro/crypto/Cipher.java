package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;

/**
 * A cipher of the toolkit, made by getInstance for its algorithm identifier and key: a
 * BlockCipher (DES, triple DES, AES, Blowfish, RC2), RC4, RSA with PKCS#1 or OAEP padding, or a
 * password-based cipher. Encrypt and decrypt turn the engine to their direction when it is set up
 * for the other.
 */
public abstract class Cipher
{
    /**
     * Starts false; setDirection keeps it in step with how the engine was last initialized.
     */
    private boolean forEncryption;

    /**
     * The stream cipher, RC4.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException
    {
        // Without a padding argument the cipher is always a StreamCipher, whatever the identifier.
        return new StreamCipher(algID, key);
    }

    public static Cipher getInstance(AlgorithmIdentifier algID, SymmetricKey key, Padding.ID padding)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException
    {
        // Always a BlockCipher; an identifier that names no block cipher fails with
        // AlgorithmIdentifierException.
        return new BlockCipher(algID, key, padding);
    }

    /**
     * RSA with the padding its identifier names: rsaEncryption for PKCS#1 v1.5,
     * rsaWithOAEPEncoding for OAEP with SHA-1 and MGF1.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID, Key key, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        RSACipher cipher = new RSACipher();
        cipher.initialize(algID, key, random);
        return cipher;
    }

    /**
     * The cipher of a password-based scheme, keyed with what the scheme derives from the password
     * and the identifier's salt and iteration count.
     */
    public static Cipher getInstance(PBEAlgorithmIdentifier algID, String password)
        throws AlgorithmIdentifierException
    {
        try {
            // Element 0 is the key and element 1 the IV; RC4 takes no IV. Block ciphers always get
            // PKCS5 padding here.
            byte[][] keyAndIV = algID.deriveKeyAndIV(password);
            SymmetricKey key = new SymmetricKey(keyAndIV[0]);
            ASN1ObjectID oid = algID.getCipherOID();
            if (oid.equals(AlgID.RC4.getOID()))
                return new StreamCipher(new AlgorithmIdentifier(oid), key);
            AlgorithmIdentifier cipherID = oid.equals(AlgID.RC2_CBC.getOID()) ?
                (AlgorithmIdentifier)new RC2AlgorithmIdentifier(keyAndIV[1],
                    algID.getEffectiveKeyBits()) :
                new CBCAlgorithmIdentifier(oid, keyAndIV[1]);
            return new BlockCipher(cipherID, key, Padding.PKCS5);
        }
        catch (InvalidKeyException e) {
            // The key comes from the scheme, so a key the cipher rejects is reported against the
            // identifier.
            throw new AlgorithmIdentifierException(e.getMessage());
        }
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException
    {
        throw new AlgorithmIdentifierException("Not a symmetric cipher");
    }

    public void initialize(AlgorithmIdentifier algID, Key key, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        throw new AlgorithmIdentifierException("Not a public key cipher");
    }

    public abstract int getBlockSize();

    /**
     * Sets the engine up to encrypt or to decrypt.
     */
    abstract void init(boolean encrypt);

    /**
     * Runs the next part of the data through the engine as it is set up.
     */
    abstract byte[] process(byte[] in, int off, int len, boolean last) throws CipherException;

    void setDirection(boolean encrypt)
    {
        // The engine is initialized before the flag changes, so if init throws, the flag still
        // names the old direction.
        init(encrypt);
        forEncryption = encrypt;
    }

    /**
     * Encrypts the next part of the data; last finishes the message (and pads it).
     */
    public byte[] encrypt(byte[] in, int off, int len, boolean last) throws CipherException
    {
        // Switching direction re-initializes the engine. This discards any data buffered from an
        // unfinished message and restarts from the same key and IV.
        if (!forEncryption)
            setDirection(true);
        return process(in, off, len, last);
    }

    public byte[] decrypt(byte[] in, int off, int len, boolean last) throws CipherException
    {
        if (forEncryption)
            setDirection(false);
        return process(in, off, len, last);
    }

    public byte[] encrypt(byte[] in, int off, int len) throws CipherException
    {
        // The shorter forms always pass last = true, so each call handles one whole message.
        return encrypt(in, off, len, true);
    }

    public byte[] encrypt(byte[] in) throws CipherException
    {
        return encrypt(in, 0, in.length, true);
    }

    public byte[] decrypt(byte[] in) throws CipherException
    {
        return decrypt(in, 0, in.length, true);
    }

    /**
     * Encrypts a secret key's bytes, or a private key's PKCS#8 encoding.
     */
    public byte[] wrapKey(Key key) throws CipherException
    {
        return encrypt(key.getEncoded());
    }

    public PrivateKey unwrapPrivateKey(byte[] wrapped) throws CipherException
    {
        try {
            // Bytes that decrypt but do not parse as a private key also end in CipherException.
            return CryptoUtils.inputPrivateKey(new UnsyncByteArrayInputStream(decrypt(wrapped)));
        }
        catch (IOException e) {
            throw new CipherException("Not a wrapped private key: " + e.getMessage());
        }
    }

    /**
     * The key bytes are returned as they are; the identifier names what they are for.
     */
    public SymmetricKey unwrapSymmetricKey(byte[] wrapped, AlgorithmIdentifier keyAlg)
        throws CipherException
    {
        return new SymmetricKey(decrypt(wrapped));
    }
}
