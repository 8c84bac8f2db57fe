package com.ixvetro.crypto;

/**
 * A failure while encrypting, decrypting, wrapping or unwrapping, such as a bad padding.
 */
public class CipherException extends Exception
{
    /**
     * Only the message of the underlying failure is kept, never the exception itself.
     */
    public CipherException(String message)
    {
        super(message);
    }
}
