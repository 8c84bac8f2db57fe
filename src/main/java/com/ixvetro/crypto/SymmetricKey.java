package com.ixvetro.crypto;

import com.ixvetro.utils.Utils;

/**
 * The raw bytes of a secret key. keySize() counts bytes.
 */
public class SymmetricKey implements Key
{
    private byte[] key;

    public SymmetricKey(byte[] key)
    {
        // The array is copied so the caller cannot change the key later; a null array throws.
        this.key = key.clone();
    }

    /**
     * The bytes carry no algorithm of their own; the JCE wrapper names it.
     */
    public String getAlgorithm()
    {
        return null;
    }

    public byte[] getBytes()
    {
        // Returns a fresh copy on every call.
        return key.clone();
    }

    public boolean getAllowExport()
    {
        return true;
    }

    public int keySize()
    {
        return key.length;
    }

    public int getBitLength()
    {
        return key.length * 8;
    }

    public byte[] getEncoded()
    {
        return getBytes();
    }

    public boolean equals(Object o)
    {
        // Compared by bytes alone, so equal bytes meant for different algorithms are equal keys.
        // hashCode is also based on the bytes, so it stays consistent with this.
        return o instanceof SymmetricKey && Utils.areEqual(key, ((SymmetricKey)o).key);
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(key);
    }
}
