/*
 * Wraps the RC4 engine as a Cipher. initialize checks the identifier and keys the engine, and
 * process runs the key stream over each chunk of input in turn.
 */
package com.ixvetro.crypto;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4. Encryption and decryption are the same operation; the key stream runs on across calls
 * until the cipher is initialised again.
 */
class StreamCipher extends Cipher
{
    private RC4Engine engine = new RC4Engine();

    StreamCipher(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        initialize(algID, key);
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException
    {
        if (!algID.getOID().equals(AlgID.RC4.getOID()))
            throw new AlgorithmIdentifierException("Not a stream cipher: " + algID);
        try {
            // The engine is always keyed for encryption, which for RC4 is also decryption. A key
            // length the engine refuses comes back as InvalidKeyException.
            engine.init(true, new KeyParameter(key.getBytes()));
        }
        catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public int getBlockSize()
    {
        return 1;
    }

    /**
     * Left empty because direction does not matter, and only initialize restarts the key stream.
     */
    void init(boolean encrypt)
    {
    }

    byte[] process(byte[] in, int off, int len, boolean last)
    {
        byte[] out = new byte[len];
        // An empty input yields an empty array without advancing the key stream.
        if (len > 0)
            engine.processBytes(in, off, len, out, 0);
        return out;
    }
}
