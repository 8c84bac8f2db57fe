package com.ixvetro.crypto;

/**
 * A key of the wrong type or size for the algorithm it is given to.
 */
public class InvalidKeyException extends Exception
{
    /**
     * Checked, so code handing over keys must handle a mismatch.
     */
    public InvalidKeyException(String message)
    {
        super(message);
    }
}
