package com.ixvetro.crypto;

/**
 * A failure while checking a signature, other than a signature that does not match.
 */
public class AuthenticationException extends Exception
{
    /**
     * Only a message is kept; no cause is chained.
     */
    public AuthenticationException(String message)
    {
        super(message);
    }
}
