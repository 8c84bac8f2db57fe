/*
 * Secure random service that hands IxvetroSecureRandomSpi a SHA1RandomBitsSource built with the
 * argument false.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.SHA1RandomBitsSource;

public final class SHA1SecureRandomSpi
    extends IxvetroSecureRandomSpi
{
    public SHA1SecureRandomSpi()
    {
        super(new SHA1RandomBitsSource(false));
    }
}
