package com.ixvetro.crypto;

/**
 * An algorithm identifier that the toolkit does not know, or whose parameters are malformed.
 */
public class AlgorithmIdentifierException extends Exception
{
    /**
     * Carries only a message; no cause is chained.
     */
    public AlgorithmIdentifierException(String message)
    {
        super(message);
    }
}
