package com.ixvetro.jce.provider;

import com.ixvetro.crypto.MessageDigest;

import java.security.DigestException;
import java.security.MessageDigestSpi;

/**
 *	Internal. This is the base class of all engines that implement subclasses of
 *	MessageDigestSpi. It contains a reference to a MessageDigest object that must
 *	be set up.
 *
 */

public abstract class IxvetroMessageDigestSpi extends MessageDigestSpi {

    private MessageDigest md;

    /**
     *	Constructor.
     */

    protected IxvetroMessageDigestSpi(MessageDigest md) {
        this.md = md;
    }

    /**
     *	Reset the MessageDigest to its initial state.
     */

    protected void engineReset() {
        md.init();
    }

    /**
     *	Return the number of bytes in the digest output.
     */

    protected int engineGetDigestLength() {
        return md.getDigestLength();
    }

    /**
     *	Process input to the digest, one byte, an array, or
     *	a section of an array.
     */

    protected void engineUpdate(byte input) {
        md.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int length) {
        md.update(input, offset, length);
    }

    /**
     *	Complete and return the value of the digest computation.
     *	Must also make sure that the digest is reset if this works.
     */

    protected byte[] engineDigest() {
        // The digest is completed and read before the reset, which would otherwise clear it.
        md.computeCurrent();
        byte[] response = md.getDigestBits();
        engineReset();
        return response;
    }

    /**
     *	Complete and return the value of the digest computation,
     *	putting the digest value into the specified array and
     *	returning the actual number of bytes put into the array.
     *	From the documentation, it is apparent that if the given
     *	array is not large enough, no bytes should be put into
     *	the array and an exception should be raised.
     *	Must also make sure that the digest is reset if this works.
     */

    protected int engineDigest(byte[] buf, int offset, int len) throws DigestException {
        int digestLen = md.getDigestLength();

        // The whole digest must fit in len; partial output is refused rather than truncated.
        if (len < digestLen) {
            throw new DigestException("Partial digests not supported");
        }
        // Checked before engineDigest runs, so on failure the buffer is untouched and the digest
        // state is not reset.
        if (buf.length < offset + digestLen) {
            throw new DigestException("Insufficient space in the output buffer");
        }
        // engineDigest also resets the digest, so after this call the object is ready for new
        // input.
        System.arraycopy(engineDigest(), 0, buf, offset, digestLen);
        return digestLen;
    }

}
