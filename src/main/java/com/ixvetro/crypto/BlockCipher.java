/*
 * Initialize maps the identifier's OID to a Bouncy Castle engine and takes the IV and RC2
 * effective bits from the identifier's subclass. It builds the key parameters and, for CBC OIDs,
 * wraps the engine and parameters with an IV. It records the identifier that matches the setup,
 * then puts the engine in a padded or unpadded buffer. Cipher's encrypt and decrypt call init
 * through setDirection when the direction changes, then process feeds the data through.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1ObjectID;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * DES, triple DES, AES (16, 24 or 32-byte keys under any AES identifier), Blowfish and RC2, in
 * the mode the identifier names (ECB, or CBC for the CBC identifiers and RC2), with PKCS#5 or no
 * padding. In CBC mode without an IV the cipher makes one; getAlgID then carries it. Input need
 * not come in whole blocks; on decryption with padding the last block is held back until the end.
 */
public class BlockCipher extends Cipher
{
    /**
     * Built by initialize rather than taken from the caller. In CBC mode it carries the IV
     * actually used, which the receiver needs to decrypt.
     */
    private AlgorithmIdentifier algID;
    private BufferedBlockCipher cipher;
    /**
     * Kept so that init can set the cipher up again in either direction with the same key and IV.
     */
    private CipherParameters params;

    BlockCipher(AlgorithmIdentifier algID, SymmetricKey key, Padding.ID padding)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        initialize(algID, key, padding);
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key, Padding.ID padding)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        ASN1ObjectID oid = algID.getOID();
        org.bouncycastle.crypto.BlockCipher engine;
        byte[] iv = null;
        int effectiveBits = 0;
        // A plain AlgorithmIdentifier with a CBC OID yields no IV, so one is generated below.
        if (algID instanceof CBCAlgorithmIdentifier)
            iv = ((CBCAlgorithmIdentifier)algID).getIV();
        else if (algID instanceof RC2AlgorithmIdentifier) {
            iv = ((RC2AlgorithmIdentifier)algID).getIV();
            effectiveBits = ((RC2AlgorithmIdentifier)algID).getEffectiveKeyLength();
        }
        // CBC is decided by the OID alone. An ECB OID inside a CBCAlgorithmIdentifier runs in ECB,
        // and its IV is not used.
        boolean cbc = is(oid, AlgID.desCBC) || is(oid, AlgID.DES_EDE3_CBC) ||
            is(oid, AlgID.aes128_CBC) || is(oid, AlgID.aes192_CBC) || is(oid, AlgID.aes256_CBC) ||
            is(oid, AlgID.blowfishCBC) || is(oid, AlgID.RC2_CBC);
        if (is(oid, AlgID.desCBC) || is(oid, AlgID.desECB))
            engine = new DESEngine();
        else if (is(oid, AlgID.DES_EDE3_CBC) || is(oid, AlgID.DES_EDE3_ECB))
            engine = new DESedeEngine();
        else if (is(oid, AlgID.aes128_CBC) || is(oid, AlgID.aes192_CBC) ||
                 is(oid, AlgID.aes256_CBC) || is(oid, AlgID.aes128_ECB) ||
                 is(oid, AlgID.aes192_ECB) || is(oid, AlgID.aes256_ECB))
            engine = AESEngine.newInstance();
        else if (is(oid, AlgID.blowfishCBC) || is(oid, AlgID.blowfishECB) ||
                 is(oid, AlgID.BLOWFISH))
            engine = new BlowfishEngine();
        else if (is(oid, AlgID.RC2_CBC))
            engine = new RC2Engine();
        else
            throw new AlgorithmIdentifierException("Not a block cipher: " + algID);

        byte[] k = key.getBytes();
        // RC2Parameters is used only when the effective bit count is positive; otherwise the raw
        // key goes in as a KeyParameter.
        params = engine instanceof RC2Engine && effectiveBits > 0 ?
            new RC2Parameters(k, effectiveBits) : new KeyParameter(k);
        if (cbc) {
            // A fresh IV is one block long: 16 random bytes for AES, 8 for DES or Blowfish.
            if (iv == null)
                iv = RandomBitsSource.getDefault().randomBytes(new byte[engine.getBlockSize()]);
            else if (iv.length != engine.getBlockSize())
                throw new AlgorithmIdentifierException("The IV must be " +
                    engine.getBlockSize() + " bytes long");
            params = new ParametersWithIV(params, iv);
            this.algID = engine instanceof RC2Engine ?
                (AlgorithmIdentifier)new RC2AlgorithmIdentifier(iv, effectiveBits) :
                new CBCAlgorithmIdentifier(oid, iv);
            // The CBC mode reads its IV from the ParametersWithIV built above.
            engine = CBCBlockCipher.newInstance(engine);
        }
        else
            this.algID = new AlgorithmIdentifier(oid);
        // PKCS7Padding on 8-byte blocks is PKCS#5. On AES it pads to 16 bytes. Any other padding
        // ID means the whole input must be whole blocks, or the final call fails.
        cipher = padding == Padding.PKCS5 ?
            new PaddedBufferedBlockCipher(engine, new PKCS7Padding()) :
            new DefaultBufferedBlockCipher(engine);
        try {
            // This first init is where the engine checks the key, so a key of the wrong length
            // surfaces here as InvalidKeyException. It also records encryption as the current
            // direction, so a later decrypt initializes the cipher again.
            setDirection(true);
        }
        catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    private static boolean is(ASN1ObjectID oid, AlgorithmIdentifier id)
    {
        return oid.equals(id.getOID());
    }

    void init(boolean encrypt)
    {
        // Bouncy Castle's init resets the buffer, so bytes from an unfinished message are
        // discarded.
        cipher.init(encrypt, params);
    }

    public AlgorithmIdentifier getAlgID()
    {
        return algID;
    }

    public int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    byte[] process(byte[] in, int off, int len, boolean last) throws CipherException
    {
        // On the last call the size covers buffered bytes plus padding: encrypting 20 bytes with
        // AES and PKCS#5 in one call gives 32.
        byte[] out = new byte[last ? cipher.getOutputSize(len) : cipher.getUpdateOutputSize(len)];
        try {
            int n = cipher.processBytes(in, off, len, out, 0);
            if (last)
                n += cipher.doFinal(out, n);
            // When decrypting with padding, the computed size is an upper bound. After the padding
            // is stripped, n is smaller and the result is copied to an exact-length array.
            if (n == out.length)
                return out;
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        }
        catch (InvalidCipherTextException e) {
            throw new CipherException(e.getMessage());
        }
        catch (RuntimeException e) {
            // The engines report data that is not a whole number of blocks this way.
            throw new CipherException(e.getMessage());
        }
    }
}
