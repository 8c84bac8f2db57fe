package com.ixvetro.fips;

/**
 * Settings of the FIPS 140-2 mode of the toolkit. Only key export is governed here: when it is
 * allowed, secret keys are compared by their raw bytes.
 */
public final class FIPS_140_2
{
    private FIPS_140_2() { }

    public static boolean getAllowKeyExport()
    {
        // Always true, so key export is never refused here.
        return true;
    }
}
