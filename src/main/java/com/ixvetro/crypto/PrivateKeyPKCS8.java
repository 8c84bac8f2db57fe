package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * One private key kept under a password as a PKCS#8 EncryptedPrivateKeyInfo ::= SEQUENCE {
 * encryptionAlgorithm AlgorithmIdentifier, encryptedData OCTET STRING }. A key set here is
 * written under pbeWithSHAAnd3-KeyTripleDES-CBC with a fresh salt; a key read in stays encrypted
 * until getKey is given its password.
 */
public class PrivateKeyPKCS8
{
    /**
     * Iteration count for keys written here; a key read in keeps its own count.
     */
    private static final int ITERATIONS = 2048;

    private PrivateKey key;
    /**
     * Held so the next write can encrypt under it and so getKey can compare against it for a key
     * set here.
     */
    private String password;
    private PBEAlgorithmIdentifier algID;
    private byte[] encryptedData;

    public void setPrivateKey(PrivateKey key)
    {
        this.key = key;
        // Dropping the old ciphertext makes the next write encrypt this key.
        algID = null;
        encryptedData = null;
    }

    /**
     * A key set here is encrypted again under a new password when it is next written.
     */
    public void setPassword(String password)
    {
        this.password = password;
        // Only a key set here gets encrypted again; a key read in keeps its ciphertext under its
        // old password.
        if (key != null)
            encryptedData = null;
    }

    /**
     * The key, decrypted with the password when it was read in encrypted; null when there is
     * none.
     */
    public PrivateKey getKey(String password)
        throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        // No ciphertext means the key is held in clear: set here, or none at all.
        if (encryptedData == null) {
            // With no password set, any argument returns the key; with one set, a null argument
            // fails.
            if (key != null && this.password != null && !this.password.equals(password))
                throw new UnrecoverableKeyException("Wrong password");
            return key;
        }
        try {
            // Decrypts afresh on every call; the plaintext key is not kept.
            return Cipher.getInstance(algID, password).unwrapPrivateKey(encryptedData);
        }
        catch (AlgorithmIdentifierException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        catch (CipherException e) {
            throw new UnrecoverableKeyException("Wrong password or corrupt key: " + e.getMessage());
        }
    }

    public void input(InputStream in) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        if (seq.size() != 2 || !(seq.elementAt(1) instanceof ASN1OctetString))
            throw new IOException("Malformed EncryptedPrivateKeyInfo");
        AlgorithmIdentifier id = new AlgorithmIdentifier(Utils.toStream(seq.elementAt(0)));
        // A PBE scheme always carries salt and count, so missing parameters fail here and not
        // later in derive.
        if (id.getParameters() == null)
            throw new IOException("No PBE parameters");
        try {
            // Re-encoding and reparsing the parameters also rejects an OID that is not a known PBE
            // scheme.
            algID = new PBEAlgorithmIdentifier(id.getOID(), Utils.toBytes(id.getParameters()), 0);
        }
        catch (AlgorithmIdentifierException e) {
            throw new IOException(e.getMessage());
        }
        encryptedData = ((ASN1OctetString)seq.elementAt(1)).getValue();
        // Any key set earlier is dropped; the ciphertext just read now decides what getKey
        // returns.
        key = null;
    }

    public ASN1Sequence toASN1Sequence() throws IOException
    {
        // Encrypts only when there is no ciphertext, so a key read in is written back as read,
        // under its own scheme.
        if (encryptedData == null) {
            if (key == null || password == null)
                throw new IOException("No key or no password to store it under");
            try {
                // A new 20-byte salt for each encryption.
                algID = PBEAlgorithmIdentifier.getInstance(
                    PBEAlgorithmIdentifier.pbeWithSHAAnd3_KeyTripleDES_CBC.getOID(),
                    RandomBitsSource.getDefault().randomBytes(new byte[20]), ITERATIONS);
                // The result is kept, so later writes reuse this ciphertext and salt until the key
                // or password changes.
                encryptedData = Cipher.getInstance(algID, password).wrapKey(key);
            }
            catch (AlgorithmIdentifierException | CipherException e) {
                throw new IOException(e.getMessage());
            }
        }
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(algID);
        seq.addElement(new ASN1OctetString(encryptedData));
        return seq;
    }

    public void output(OutputStream out) throws IOException
    {
        toASN1Sequence().output(out);
    }
}
