package com.ixvetro.crypto;

/**
 * A failure while computing a signature.
 */
public class SignatureException extends Exception
{
    public SignatureException(String message)
    {
        // Only the message is kept, not the cause.
        super(message);
    }
}
