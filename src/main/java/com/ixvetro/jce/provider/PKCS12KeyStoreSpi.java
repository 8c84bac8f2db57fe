package com.ixvetro.jce.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Placeholder until the PKCS#12 key store is written: every operation is refused.
 */
public class PKCS12KeyStoreSpi extends KeyStoreSpi
{
    private static UnsupportedOperationException refused()
    {
        return new UnsupportedOperationException("The PKCS12 key store is not written yet");
    }

    public Key engineGetKey(String alias, char[] password) { throw refused(); }
    public Certificate[] engineGetCertificateChain(String alias) { throw refused(); }
    public Certificate engineGetCertificate(String alias) { throw refused(); }
    public Date engineGetCreationDate(String alias) { throw refused(); }
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw refused(); }
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw refused(); }
    public void engineSetCertificateEntry(String alias, Certificate cert) { throw refused(); }
    public void engineDeleteEntry(String alias) { throw refused(); }
    public Enumeration engineAliases() { throw refused(); }
    public boolean engineContainsAlias(String alias) { throw refused(); }
    public int engineSize() { throw refused(); }
    public boolean engineIsKeyEntry(String alias) { throw refused(); }
    public boolean engineIsCertificateEntry(String alias) { throw refused(); }
    public String engineGetCertificateAlias(Certificate cert) { throw refused(); }
    public void engineStore(OutputStream stream, char[] password) throws IOException { throw refused(); }
    public void engineLoad(InputStream stream, char[] password) throws IOException { throw refused(); }
}
