/*
 * Wraps a Bouncy Castle digest engine chosen by identifier: update feeds bytes, computeCurrent
 * finishes and stores the result, and getDigestBits returns that stored array. newDigest also
 * supplies the hash that MAC builds its HMAC on. getDigestBits is null until computeCurrent has
 * run, and each computeCurrent replaces the array rather than refilling it.
 */
package com.ixvetro.crypto;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * A message digest: MD2, MD5, SHA-1, SHA-256, SHA-384 or SHA-512. computeCurrent finishes the
 * digest of the data given so far, and getDigestBits returns it.
 */
public class MessageDigest
{
    private Digest digest;
    /**
     * The last finished digest; init does not clear it, so it survives a reset.
     */
    private byte[] digestBits;

    private MessageDigest(Digest digest)
    {
        this.digest = digest;
    }

    public static MessageDigest getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException
    {
        return new MessageDigest(newDigest(algID));
    }

    /**
     * A fresh digest engine for the identifier of a digest.
     */
    static Digest newDigest(AlgorithmIdentifier algID) throws AlgorithmIdentifierException
    {
        // Each call returns a new engine, so callers never share hash state; any other OID is
        // rejected.
        if (algID.getOID().equals(AlgID.md2.getOID()))
            return new MD2Digest();
        if (algID.getOID().equals(AlgID.md5.getOID()))
            return new MD5Digest();
        if (algID.getOID().equals(AlgID.sha_1.getOID()))
            return new SHA1Digest();
        if (algID.getOID().equals(AlgID.sha_256.getOID()))
            return new SHA256Digest();
        if (algID.getOID().equals(AlgID.sha_384.getOID()))
            return new SHA384Digest();
        if (algID.getOID().equals(AlgID.sha_512.getOID()))
            return new SHA512Digest();
        throw new AlgorithmIdentifierException("Unknown digest: " + algID);
    }

    public void init()
    {
        digest.reset();
    }

    public int getDigestLength()
    {
        return digest.getDigestSize();
    }

    public void update(byte b)
    {
        digest.update(b);
    }

    public void update(byte[] in, int off, int len)
    {
        digest.update(in, off, len);
    }

    public void computeCurrent()
    {
        digestBits = new byte[digest.getDigestSize()];
        // doFinal resets the engine, so data given afterwards starts a new digest without a call
        // to init.
        digest.doFinal(digestBits, 0);
    }

    public byte[] getDigestBits()
    {
        return digestBits;
    }
}
