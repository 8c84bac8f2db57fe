package com.ixvetro.jce.provider;

import java.lang.reflect.Field;
import java.security.Security;

/**
 * Test set-up: adds the provider, and starts the tests of gated jobs behind the signature check
 * by marking JCEVerifier's two checks as passed, as a signed framework and provider jar would.
 */
public final class TestSupport
{
    private TestSupport() { }

    public static void addProvider()
    {
        // Adding only when absent lets every test class call this.
        if (Security.getProvider(Ixvetro.PROVIDER_NAME) == null)
            Security.addProvider(new Ixvetro());
    }

    public static void passSignatureCheck() throws Exception
    {
        for (String name : new String[] { "jceFrameworkVerified", "ixvetroProviderVerified" }) {
            Field f = JCEVerifier.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so no instance is passed.
            f.setBoolean(null, true);
        }
        addProvider();
    }

    public static byte[] hex(String s)
    {
        // Spaces are removed so vectors can be written in groups.
        return com.ixvetro.utils.Utils.fromHexString(s.replace(" ", ""));
    }
}
