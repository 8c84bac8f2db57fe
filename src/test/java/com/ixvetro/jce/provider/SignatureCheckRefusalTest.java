package com.ixvetro.jce.provider;

import static org.junit.Assert.*;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * Runs in a JVM of its own where the tests did not start behind the check: on this JDK the JCE
 * framework is no signed jar, so the check refuses every gated service.
 */
public class SignatureCheckRefusalTest
{
    @Test
    public void gatedServicesAreRefused() throws Exception
    {
        TestSupport.addProvider();
        try {
            Cipher.getInstance("DES", "Ixvetro");
            fail("the signature check let a Cipher through");
        }
        catch (Throwable e) {
            // The SecurityException may come as the cause of another exception, so the cause chain
            // is walked to the first one.
            Throwable cause = e;
            while (!(cause instanceof SecurityException) && cause.getCause() != null)
                cause = cause.getCause();
            assertTrue(cause.toString(), cause instanceof SecurityException);
            assertEquals("The JCE framework is invalid", cause.getMessage());
        }
        try {
            // The check itself refuses when called directly.
            JCEVerifier.performAuthentication();
            fail("the check passed");
        }
        catch (SecurityException expected) {
        }
    }
}
