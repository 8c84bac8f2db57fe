/*
 * Computes HMAC over MD5 or SHA-1 by wrapping a Bouncy Castle HMac: initialize picks the digest
 * from the MAC identifier and keys the engine, update feeds data, and computeMAC finishes the
 * value.
 */
package com.ixvetro.crypto;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A keyed hash MAC (RFC 2104): HMAC-MD5 or HMAC-SHA1.
 */
public class MAC
{
    private HMac hmac;

    private MAC()
    {
    }

    public static MAC getInstance(AlgorithmIdentifier algID, SymmetricKey key)
        throws AlgorithmIdentifierException
    {
        MAC mac = new MAC();
        mac.initialize(algID, key);
        return mac;
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key)
        throws AlgorithmIdentifierException
    {
        AlgorithmIdentifier digestID;
        if (algID.getOID().equals(AlgID.hmacMD5.getOID()))
            digestID = AlgID.md5;
        else if (algID.getOID().equals(AlgID.hmacSHA.getOID()))
            digestID = AlgID.sha_1;
        else
            throw new AlgorithmIdentifierException("Unknown MAC: " + algID);
        hmac = new HMac(MessageDigest.newDigest(digestID));
        // Because each call builds a new engine, initialize can be called again to switch
        // algorithm or key.
        hmac.init(new KeyParameter(key.getBytes()));
    }

    /**
     * Drops the data given so far; the key stays.
     */
    public void erase()
    {
        hmac.reset();
    }

    public void update(byte b)
    {
        hmac.update(b);
    }

    public void update(byte[] in, int off, int len)
    {
        hmac.update(in, off, len);
    }

    public byte[] computeMAC()
    {
        // 16 bytes for HMAC-MD5 and 20 for HMAC-SHA1; doFinal also resets the engine, so the same
        // key serves the next message.
        byte[] out = new byte[hmac.getMacSize()];
        hmac.doFinal(out, 0);
        return out;
    }
}
