package com.ixvetro.crypto;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * RSA with PKCS#1 v1.5 padding (rsaEncryption) or OAEP (rsaWithOAEPEncoding: SHA-1, MGF1 with
 * SHA-1, empty label). Either key may encrypt; with the private key PKCS#1 uses block type 1.
 */
class RSACipher extends Cipher
{
    private AsymmetricBlockCipher cipher;
    private ParametersWithRandom params;

    public void initialize(AlgorithmIdentifier algID, Key key, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        // Only the OID is compared and the identifier's parameters are ignored, so OAEP here
        // always uses SHA-1.
        if (algID.getOID().equals(AlgID.rsaEncryption.getOID()))
            cipher = new PKCS1Encoding(new RSABlindedEngine());
        else if (algID.getOID().equals(AlgID.rsaWithOAEPEncoding.getOID()))
            cipher = new OAEPEncoding(new RSABlindedEngine(), new SHA1Digest());
        else
            throw new AlgorithmIdentifierException("Not an RSA cipher: " + algID);
        // A null random falls back to the shared default source. A non-RSA key is rejected here,
        // after the padding scheme has been chosen.
        params = new ParametersWithRandom(RSA.toParameters(key),
            (random == null ? RandomBitsSource.getDefault() : random).toSecureRandom());
        setDirection(true);
    }

    /**
     * Each call re-initialises the padding engine in the given direction with the same key and
     * random.
     */
    void init(boolean encrypt)
    {
        cipher.init(encrypt, params);
    }

    /**
     * RSA works on whole messages, not blocks.
     */
    public int getBlockSize()
    {
        // Zero block size: the whole input is a single RSA operation.
        return 0;
    }

    byte[] process(byte[] in, int off, int len, boolean last) throws CipherException
    {
        try {
            // Each call is one RSA operation on exactly this input; last is not used.
            return cipher.processBlock(in, off, len);
        }
        catch (InvalidCipherTextException e) {
            // On decryption this is a padding check that failed.
            throw new CipherException(e.getMessage());
        }
        catch (RuntimeException e) {
            // A message too long for the key is reported this way.
            throw new CipherException(e.getMessage());
        }
    }
}
