/*
 * Checks at run time that the jar holding javax.crypto.Cipher and the jar holding this provider's
 * class are signed. Every non-directory entry outside META-INF must carry a certificate chain that
 * reaches the single trusted CA certificate parsed when the class loads. performAuthentication
 * runs the framework check and then the provider check. Each check finds its jar from the code
 * source of a marker class, or else from the class's resource URL, then reads every entry so
 * signer certificates become available and passes the entries to finishVerification. Static flags
 * record success so repeat calls return at once, and check failures surface as SecurityException.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * All working members are static; the methods create an instance only to reach this class's
 * loader.
 */
public class JCEVerifier {

    /**
     * Set only once the framework jar has passed, so a check that threw runs again on the next
     * call.
     */
    private static boolean jceFrameworkVerified = false;

    /**
     * Same rule as jceFrameworkVerified, applied to the provider's own jar.
     */
    private static boolean ixvetroProviderVerified = false;

    /**
     * One-element array filled by the static initializer; isTrusted compares signer roots against
     * each element.
     */
    private static X509Certificate[] trustedCACerts;
    
    // DER encoding of the trusted code signing CA certificate
    private static byte[] trustedCACertsEncoded = Utils.fromHexString(
        "308203c03082037ea003020102020101300b06072a8648ce3804030500308190310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f311d301b060355040a131453756e204d6963726f73797374656d7320496e6331233021060355040b131a4a61766120536f66747761726520436f6465205369676e696e67311c301a060355040313134a434520436f6465205369676e696e67204341301e170d3030303431323037303030305a170d3036303431323037303030305a308190310b3009060355040613025553310b3009060355040813024341311230100603550407130950616c6f20416c746f311d301b060355040a131453756e204d6963726f73797374656d7320496e6331233021060355040b131a4a61766120536f66747761726520436f6465205369676e696e67311c301a060355040313134a434520436f6465205369676e696e67204341308201b73082012c06072a8648ce3804013082011f02818100ebaf37041eca511e695db0f28ff6b5491fc6a49905d729bf74b76af519d81ee41bf80a019a98ff70abe24a56866c53b3fce1c8818c31f0c4f3b08be67006ecf76968db834c7229892936175c3b4a07a020022a4697511d70c808180bce0c6e9b76f705e3e7fbd36179e1609a248d0695833c5120e130cf385782a61a720dced3021500842545e1bab9a962ab79e85b30b8896b1bff7b7502818100abc9747b74efee42b56a534d3bdd90067268910f0ba429762e553bd5ae4d655c7e2a3a04a667a6d071aaa5d7b7e2c1720da4d1aa1e92544c200009a2b00941193300b2c35cae42f8b18bca7c96d8107f37445baacc78c8d77276376b4099a85566faa8031e8b4a110269cb4cb825061ca077d2c9acd23de90a10fa7670b7fbdc038184000281802d09985cacb89cc7997eee20192a3490f9d7ababaedd6b72950d66f8ef278f44b2ed2844c7feafb0a6276f006745825b07a856563bd22951615e6939d72e747712cf194af52dc8cb7261c44e6ffa47433f14bbfabc186628c2d9668b7a2d2fc260924b14fe583e217f6862be6c4849f9a04b5e859d1910f91545511b71d4f70ba3663064301106096086480186f8420101040403020007300f0603551d130101ff040530030101ff301f0603551d2304183016801465e2f486c9d34ef0914e58a26af5d8785a9ac1a6301d0603551d0e0416041465e2f486c9d34ef0914e58a26af5d8785a9ac1a6300b06072a8648ce3804030500032f00302c0214249f02c3fb31d5913bf97e566f96df640a0498b402146e7984a7ee68a302723163db43ab08ec4def163a");

    /**
     * Entry point. The framework check runs first, so a bad framework jar stops the call before
     * the provider jar is opened; the method returns normally only when both jars pass now or have
     * passed before.
     */
    public static void performAuthentication() {
        verifyJCEFramework();
        verifyIxvetroProvider();
    }

    static {
        // This block runs after trustedCACertsEncoded is assigned because static initializers
        // execute in textual order; moving it above that field would hand a null array to the
        // stream.
        trustedCACerts = new X509Certificate[1];
        try {
            // The X.509 factory parses the DER bytes into one certificate, so the cast to
            // X509Certificate holds.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            trustedCACerts[0] = (X509Certificate)
                cf.generateCertificate(
                    new ByteArrayInputStream(trustedCACertsEncoded));

        } catch (CertificateException ce) {
            // An unchecked exception from a static initializer makes class initialization fail
            // with ExceptionInInitializerError, so no method here can run without the trusted
            // certificate.
            throw new SecurityException("The Ixvetro JCE provider is unable"
                                        + " to load the trusted certificates: "
                                        + ce.getMessage());
        }
    }

    /**
     * Locates and verifies the jar that defined javax.crypto.Cipher. With a code source, the jar
     * is read as a JarInputStream; without one, the class's resource URL must be a jar: URL over a
     * file, and the jar is opened as a JarFile.
     */
    private static void verifyJCEFramework() {
        if (jceFrameworkVerified) {
            return;
        }

        // The instance only supplies the class loader used by the resource lookup further down.
        final JCEVerifier j = new JCEVerifier();
        final ClassLoader cl = j.getClass().getClassLoader();
        final URL url;
        URL jarUrl;
        JarFile jar;

        try {
            // Location of the jar that holds javax.crypto.Cipher
            url = (URL)
                AccessController.doPrivileged(new PrivilegedAction() {
                    // Runs with this class's permissions, so callers lacking permission to read
                    // protection domains under a security manager do not block the lookup.
                    public Object run() {

                        // Loaded once and cached in the static cipherClass; classForName turns a
                        // missing class into NoClassDefFoundError, which passes through
                        // doPrivileged unchanged.
                        if (cipherClass == null) {
                            cipherClass = classForName("javax.crypto.Cipher");
                        }

                        CodeSource codeSource =
                            cipherClass.getProtectionDomain().getCodeSource();

                        // A null code source makes the action return null, which sends control to
                        // the resource-URL branch.
                        if (codeSource != null) {
                            return codeSource.getLocation();

                        } else
                            return null;

                    }
                });

            // Code-source branch: the location is opened as a stream, verified, and then recorded
            // as passed.
            if (url != null) {

                JarInputStream jarIn;
                try {
                    // openStream may need file or network permission, hence the privileged block;
                    // its IOException arrives wrapped in PrivilegedActionException.
                    jarIn = (JarInputStream)
                        AccessController.doPrivileged(
                            new PrivilegedExceptionAction() {
                                public Object run() throws Exception {

                                    // The stream is returned unread; verifySingleJarFile reads it
                                    // to the end and closes it.
                                    JarInputStream jin =
                                        new JarInputStream(url.openStream());
                                    return jin;
                                }
                            });
                } catch (PrivilegedActionException e) {
                    e.printStackTrace();
                    throw new SecurityException("The Ixvetro JCE provider cannot authenticate the JCE framework " + e);
                }

                try {
                    // The catch takes every exception, including SecurityException from the
                    // checks, and rethrows it with the framework message prefixed.
                    JCEVerifier.verifySingleJarFile(jarIn);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SecurityException("The Ixvetro JCE provider cannot authenticate the JCE framework: " + e);
                }

                // Reached only if verification threw nothing.
                jceFrameworkVerified = true;

            } else {
                // No code source available, find the jar through the
                // resource URL of the Cipher class

                URL cipherUrl = (URL)
                    AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            // Looks the class file up through this class's loader; a null result
                            // leads to the error thrown in the last else.
                            return cl.getResource("javax/crypto/Cipher.class");
                        }
                    });

                if (cipherUrl != null) {

                    String ulStr = cipherUrl.toString();

                    //looking for the end of the jar file part of the url
                    int index = ulStr.lastIndexOf(".jar!/");

                    // Example: for jar:file:/x/j.jar!/javax/crypto/Cipher.class, index is 13, so
                    // jarUrl keeps the first 19 characters, jar:file:/x/j.jar!/, and the test
                    // below reads characters 4 to 16, file:/x/j.jar. An index of -1, as for a
                    // class in a plain directory, is rejected.
                    if (index != -1) {
                        //advance 5 for .jar!, 1 for the slash
                        jarUrl = new URL(ulStr.substring(0,index + 5 + 1));

                        // Dropping the four-character jar: prefix leaves the inner URL, whose
                        // protocol must be file; an unknown protocol makes the URL constructor
                        // throw MalformedURLException, an IOException caught at the end of the
                        // method.
                        if (!(new URL(
                                ulStr.substring(4,index + 5 - 1))).
                                getProtocol().equalsIgnoreCase("file")) {
                            //JCE not installed from a local file
                            throw new SecurityException("JCE must be deployed"
                                                        + " as an installed"
                                                        + " extension or on"
                                                        + " the class path");

                        } else {
                            //look up the jarfile and verify it

                            final URL url2 = jarUrl;

                            try {
                                // openConnection on the jar: URL built above yields a
                                // JarURLConnection whose getJarFile opens the whole archive;
                                // failures arrive as PrivilegedActionException.
                                jar = (JarFile)
                                    AccessController.doPrivileged(
                                        new PrivilegedExceptionAction () {
                                            public Object run() throws Exception {
                                                JarFile jf =
                                                    ((JarURLConnection) url2.
                                                     openConnection())
                                                    .getJarFile();

                                                return jf;
                                            }
                                        });
                            } catch (PrivilegedActionException pae) {
                                pae.printStackTrace();
                                throw new SecurityException("The Ixvetro JCE provider cannot authenticate the JCE framework " + pae);
                            }

                            try {
                                // Same rewrapping as in the code-source branch; the flag below is
                                // set only after this returns.
                                JCEVerifier.verifySingleJarFile(jar);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new SecurityException("The Ixvetro JCE provider cannot authenticate the JCE framework: " + e);
                            }

                            jceFrameworkVerified = true;
                        }

                    } else {
                        // The resource URL has no .jar!/ part, so the class did not come from a
                        // jar and cannot be checked.
                        throw new SecurityException("The JCE framework is invalid");
                    }

                } else {
                    // getResource returned null, so the class file is not visible through this
                    // loader.
                    throw new SecurityException("The Ixvetro JCE provider cannot"
                                                + " get the JCE framework URL. "
                                                + "Check that this provider can"
                                                + " read the JCE framework");
                }
            }
        } catch (java.io.IOException ioe) {
            // Outside the inner catches, only the URL constructors in the resource branch throw
            // IOException here, as MalformedURLException.
            throw new SecurityException("The JCE Framework could not be verified: " + ioe);
        }
    }

    /**
     * Verify that this provider is signed by a trusted signer.
     */
    private static void verifyIxvetroProvider()
    {
            // Same steps as verifyJCEFramework, applied to the jar holding the Ixvetro class.
            if (ixvetroProviderVerified) {
                return;
            }

            // As in the framework check, the instance exists only to obtain this class's loader
            // for the resource lookup.
            final JCEVerifier j = new JCEVerifier();
            final ClassLoader cl = j.getClass().getClassLoader();
            final URL url;
            URL ixvetroJar;
            JarFile jar;

            // Location of the jar that holds the Ixvetro provider
            url = (URL)
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {

                        // Class.forName here uses this class's defining loader; the result is
                        // cached in ixvetroClass for later calls.
                        if (ixvetroClass == null) {
                            ixvetroClass =
                                classForName("com.ixvetro.jce.provider.Ixvetro");
                        }

                        CodeSource codeSource =
                            ixvetroClass.getProtectionDomain().getCodeSource();

                        if (codeSource != null) {

                            return codeSource.getLocation();
                        } else {
                            return null;
                        }
                    }
                });

            // Unlike the framework check, only the resource branch sits inside an IOException
            // catch; this branch's I/O failures arrive wrapped by the privileged call.
            if (url != null) {

                JarInputStream jarIn;
                try {
                    jarIn = (JarInputStream)
                        AccessController.doPrivileged(
                            new PrivilegedExceptionAction() {
                                public Object run() throws Exception {

                                    return new JarInputStream(url.openStream());
                                }
                            });
                } catch (PrivilegedActionException pae) {
                    pae.printStackTrace();
                    throw new SecurityException("Ixvetro provider was unable to authenticate itself: " + pae.getMessage());
                }

                try {
                    JCEVerifier.verifySingleJarFile(jarIn);

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new SecurityException("Ixvetro provider was unable to authenticate itself: " + e.getMessage());
                }

                // Set only when verifySingleJarFile returned normally.
                ixvetroProviderVerified = true;
            } else {
                // No code source available, find the jar through the
                // resource URL of the Ixvetro class
                try {
                    URL ixvetroUrl = (URL)
                        AccessController.doPrivileged(
                            new PrivilegedAction() {
                                public Object run() {

                                    return cl.getResource("com/ixvetro/jce/provider/Ixvetro.class");
                                }
                            });

                    if (ixvetroUrl != null) {

                        String ulStr = ixvetroUrl.toString();

                        //looking for end of the jar file part of the url
                        int index = ulStr.lastIndexOf(".jar!/");
                        // Example: for jar:file:/p/a.jar!/com/ixvetro/jce/provider/Ixvetro.class,
                        // index is 13, giving ixvetroJar jar:file:/p/a.jar!/ and the inner URL
                        // file:/p/a.jar for the protocol test.
                        if (index != -1) {
                            //advance 5 for .jar!, 1 for slash
                            ixvetroJar = new URL(ulStr.substring(0,index+5+1));

                            if (!(new URL(ulStr.substring(4,index+5-1))).
                                    getProtocol().equalsIgnoreCase("file")) {

                                //Ixvetro JCE not installed from a local file
                                throw new SecurityException("Ixvetro JCE must be"
                                    + " deployed as an installed extension or"
                                    + " on the class path");

                            } else {
                                // Final copy captured by the anonymous action below.
                                final URL ixvetroJar2 = ixvetroJar;
                                //look up the jarfile and verify it
                                try {
                                    jar = (JarFile)
                                        AccessController.doPrivileged(
                                            new PrivilegedExceptionAction() {
                                                public Object run() throws Exception {

                                                    JarFile jf =
                                                    ((JarURLConnection) ixvetroJar2.openConnection()).getJarFile();
                                                    return jf;
                                                }
                                            });
                                } catch (PrivilegedActionException pae) {
                                    pae.printStackTrace();
                                    throw new SecurityException("The Ixvetro JCE provider cannot authenticate the Ixvetro JCE framework " + pae);
                                }

                                try {
                                    JCEVerifier.verifySingleJarFile(jar);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new SecurityException("The Ixvetro JCE provider cannot authenticate the Ixvetro JCE framework: " + e);
                                }

                                ixvetroProviderVerified = true;
                            }

                        } else {
                            // No .jar!/ in the resource URL, so the provider class was not loaded
                            // from a jar.
                            throw new SecurityException("The Ixvetro JCE framework is invalid");
                        }

                    } else {
                        throw new SecurityException("The Ixvetro JCE provider cannot"
                                            + " get the Ixvetro JCE framework URL."
                                            + " Check that this provider can"
                                            + " read the Ixvetro JCE framework");
                    }
                } catch (java.io.IOException ioe) {
                    // Catches MalformedURLException from the two URL constructors above.
                    throw new SecurityException("The Ixvetro JCE provider cannot authenticate the Ixvetro JCE framework: " + ioe);
                }
            }
    }

    /**
     * Verify that all of the classes in the jar are signed by a trusted
     * signer.
     */
    private static void verifySingleJarFile(JarInputStream jarIn)
        throws IOException, CertificateException
    {
        Manifest manifest;
        JarEntry entry;
        // Entries are gathered and checked only after the whole stream is read, since a JarEntry
        // reports certificates only once its data has been read to the end.
        Vector sigEntries = new Vector();

        // JarInputStream parses the manifest when constructed; null means none was found at the
        // start of the stream, which is treated as unsigned.
        manifest = jarIn.getManifest();
        if (manifest == null)
            throw new SecurityException("The jar file is not signed");
        
        //read every entry fully so that its certificates become available
        byte[] b = new byte[8192];
        while ((entry = jarIn.getNextJarEntry()) != null) {

            sigEntries.addElement(entry);

            // Draining each entry to -1 makes the stream check its digest and attach its signers;
            // a tampered entry makes read throw SecurityException, and the bytes themselves are
            // discarded.
            while (jarIn.read(b,0,b.length) != -1) 
             ;
        }
        
        // Closed before the checks; the collected JarEntry objects keep their certificates.
        jarIn.close();
        finishVerification(sigEntries);
    }    

    /**
     * Verify that all of the classes in the jar are signed by a trusted
     * signer.
     */
    private static void verifySingleJarFile(JarFile jar)
        throws IOException, CertificateException
    {
        Manifest manifest;
        JarEntry entry;
        Vector sigEntries = new Vector();

        // Null when the archive has no manifest entry.
        manifest = jar.getManifest();
        if (manifest == null)
            throw new SecurityException("The jar file is not signed");
        
        //read every entry fully so that its certificates become available
        byte[] b = new byte[8192];
        // entries() also yields the manifest and signature files, which finishVerification lets
        // through unsigned because they sit under META-INF.
        Enumeration entries = jar.entries();
        while (entries.hasMoreElements()) {
            
            entry = (JarEntry) entries.nextElement();
            
            sigEntries.addElement(entry);
            // Each entry's stream is read to the end and closed before the next, so its
            // certificates are set when finishVerification asks for them.
            InputStream es = jar.getInputStream(entry);
            
            while (es.read(b,0,b.length) != -1) 
             ;
            
            es.close();
        }
        
        finishVerification(sigEntries);
    }
    
    
    /**
     * Fails on the first entry that is unsigned outside META-INF, or whose chain roots include no
     * trusted certificate. An empty vector passes without any check.
     */
    private static void finishVerification(Vector sigEntries) 
      throws IOException, CertificateException {

        Enumeration e = sigEntries.elements();
        Certificate[] certs;
        JarEntry entry;

        while (e.hasMoreElements()) {
            
            entry = (JarEntry) e.nextElement();

            // Directory entries carry no data and no signers.
            if (entry.isDirectory())
                continue;
            
            // With several signers, the array holds their chains one after another, which
            // getChainRoots splits.
            certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                // Only META-INF entries need not be signed
                if (!entry.getName().startsWith("META-INF")) {
                    throw new SecurityException("The jar file has unsigned class files.");
                }

            } else {
                // Verify that the cert is received from a trusted signer
                
                boolean trusted = false;
                // certs is non-empty here, which getChainRoots needs because it always reads the
                // last element.
                certs = getChainRoots(certs);
                for (int i = 0; i < certs.length; i++) {
                    // One trusted root among the signers is enough for the entry to pass.
                    if (isTrusted((X509Certificate)certs[i],trustedCACerts)) {
                        trusted = true;
                        break;
                    }
                }
                
                if (!trusted) {
                    throw new SecurityException("The jar file is not signed by a trusted signer");
                }
            }
        }
    }

    /**
     * Is the certificate one of, or signed by, a trusted certificate.
     */
    private static boolean isTrusted(X509Certificate cert,
                                     X509Certificate[] trustedCerts) {
        // Search for an exact match
        for (int i = 0; i < trustedCerts.length; i++) {
            // The subject comparison filters cheaply before the full equals, which compares
            // encoded forms.
            if (cert.getSubjectDN().equals(trustedCerts[i].getSubjectDN())) {
                if (cert.equals(trustedCerts[i])) {
                    return true;
                }
            }
        }

        // Next, take the cert and try to verify it with one of the
        // trustedCerts.
        for (int i = 0; i < trustedCerts.length; i++) {
            // Only a certificate issued directly by a trusted one passes this step; verify throws
            // on a wrong key or bad signature, and the empty catch moves on to the next candidate.
            if (cert.getIssuerDN().equals(trustedCerts[i].getSubjectDN())) {
                try {
                    cert.verify(trustedCerts[i].getPublicKey());
                    return true;
                } catch (Exception e) {
                    // not verified, try the next trusted certificate
                }
            }
        }
        // The certificate is neither equal to nor signed by any trusted certificate.
        return false;
    }

    /**
     * Returns the certificates of the chain that are not issued by the
     * following certificate, together with the last certificate.
     */
    private static Certificate[] getChainRoots(Certificate[] certChain) {
        // Example: two signers give [A1, R1, A2, R2], where A1 names R1 as issuer and A2 names R2.
        // R1 is added because A2 is not its issuer, and R2 is added as the last element, giving
        // [R1, R2]. A one-element chain returns that element. Every element is cast to
        // X509Certificate.
        Vector chainRoots = new Vector(3);

        for (int i = 0; i < certChain.length - 1; i++) {
            // If the certificate is not signed by the next certificate then
            // add it as the root to be validated.
            if (!((X509Certificate)certChain[i+1]).getSubjectDN().equals(
                  ((X509Certificate)certChain[i]).getIssuerDN()))
            {
               chainRoots.addElement(certChain[i]);
            }
        }
        //add the last certificate which will always be a root
        chainRoots.addElement(certChain[certChain.length-1]);

        // copyInto needs an array at least as long as the vector, so it is sized from size().
        Certificate[] certs = new Certificate[chainRoots.size()];
        chainRoots.copyInto(certs);

        return certs;
    }

    // Loads a class by name, turning a missing class into an error
    static Class classForName(String className) {
        // Lets the privileged actions, whose run methods cannot throw ClassNotFoundException,
        // report a missing class as an Error instead.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled lazily by the privileged blocks above and kept for later calls.
     */
    static Class cipherClass;
    static Class ixvetroClass;
}
