/*
 * Registers the provider and then uses it through the standard JCA factories, naming it in every
 * getInstance call so that only it is asked. The message is the first argument's UTF-8 bytes, or
 * "hello" when there is none. The steps run in this order: a SHA-256 digest, an RSA key pair used
 * to sign and then verify the message, an optional X.509 certificate read from a file, and a probe
 * of whether a DES Cipher can be obtained.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.crypto.Cipher;

import com.ixvetro.jce.provider.Ixvetro;

/**
 * Uses the Ixvetro provider as a caller would: a digest and a signature of the first argument, the
 * certificate in the file named by the second argument (DER or PEM), and what a Cipher request
 * answers on this JDK.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // The provider must be registered before the lookups by name below. Since each lookup
        // names it, its place in the preference order does not matter.
        Security.addProvider(new Ixvetro());
        byte[] message = (args.length > 0 ? args[0] : "hello").getBytes("UTF-8");

        MessageDigest md = MessageDigest.getInstance("SHA-256", "Ixvetro");
        System.out.println("SHA-256: " + HexFormat.of().formatHex(md.digest(message)));

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Ixvetro");
        kpg.initialize(1024);
        KeyPair pair = kpg.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA", "Ixvetro");
        signer.initSign(pair.getPrivate());
        signer.update(message);
        byte[] signature = signer.sign();
        // Verification uses a second Signature object set up with the public key. It is fed the
        // same bytes, so verify returns true only when the message and the signature match.
        Signature verifier = Signature.getInstance("SHA1withRSA", "Ixvetro");
        verifier.initVerify(pair.getPublic());
        verifier.update(message);
        System.out.println("SHA1withRSA signature of " + signature.length + " bytes, verified: "
            + verifier.verify(signature));

        // The certificate step runs only when a second argument gives a file path.
        if (args.length > 1) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Ixvetro");
            InputStream in = new FileInputStream(args[1]);
            X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
            in.close();
            System.out.println("Subject:  " + cert.getSubjectDN());
            System.out.println("Issuer:   " + cert.getIssuerDN());
            System.out.println("Valid:    " + cert.getNotBefore() + " to " + cert.getNotAfter());
        }

        // Any Throwable is caught, so a refused or missing DES cipher is reported instead of
        // ending the program.
        try {
            Cipher.getInstance("DES", "Ixvetro");
            System.out.println("Cipher DES: available");
        }
        catch (Throwable e) {
            // Walks to the innermost cause so that the root reason is printed rather than an outer
            // wrapper.
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            System.out.println("Cipher DES: refused (" + cause + ")");
        }
    }
}
