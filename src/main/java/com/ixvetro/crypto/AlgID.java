/*
 * Named algorithm identifiers, each built once when the class loads by one of three private
 * factories: with no parameters, as a CBC identifier with no IV, or with an explicit ASN.1 NULL.
 * BlockCipher matches an incoming identifier against these fields by OID alone. Because
 * AlgorithmIdentifier.equals compares whole encodings, the parameters chosen here decide whether
 * an identifier read from input equals one of these fields.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Null;
import com.ixvetro.ASN1.ASN1ObjectID;

/**
 * The algorithm identifiers the toolkit knows, under their standard object identifiers. The CBC
 * ones carry no IV; a cipher given one of them makes its own.
 */
public final class AlgID
{
    private AlgID() { }

    /**
     * Parameters stay null, so the encoding is a SEQUENCE with only the OID.
     */
    private static AlgorithmIdentifier id(String oid)
    {
        return new AlgorithmIdentifier(new ASN1ObjectID(oid));
    }

    private static AlgorithmIdentifier cbc(String oid)
    {
        // The cast selects the byte[] constructor, because a bare null would match both overloads.
        // With a null IV that constructor sets no parameters, so BlockCipher makes a random IV
        // when it is handed this identifier.
        return new CBCAlgorithmIdentifier(new ASN1ObjectID(oid), (byte[])null);
    }

    // Identifiers whose parameters are an explicit NULL, as the RSA ones are written.
    private static AlgorithmIdentifier withNull(String oid)
    {
        // The NULL is a real parameters object, so the encoding has two elements and is not equal
        // to an id() identifier with the same OID.
        return new AlgorithmIdentifier(new ASN1ObjectID(oid), new ASN1Null());
    }

    // Symmetric ciphers
    public static final AlgorithmIdentifier desECB = id("1.3.14.3.2.6");
    public static final AlgorithmIdentifier desCBC = cbc("1.3.14.3.2.7");
    public static final AlgorithmIdentifier DES_EDE3_ECB = id("1.3.14.3.2.17");
    public static final AlgorithmIdentifier DES_EDE3_CBC = cbc("1.2.840.113549.3.7");
    public static final AlgorithmIdentifier aes128_ECB = id("2.16.840.1.101.3.4.1.1");
    public static final AlgorithmIdentifier aes128_CBC = cbc("2.16.840.1.101.3.4.1.2");
    public static final AlgorithmIdentifier aes192_ECB = id("2.16.840.1.101.3.4.1.21");
    public static final AlgorithmIdentifier aes192_CBC = cbc("2.16.840.1.101.3.4.1.22");
    public static final AlgorithmIdentifier aes256_ECB = id("2.16.840.1.101.3.4.1.41");
    public static final AlgorithmIdentifier aes256_CBC = cbc("2.16.840.1.101.3.4.1.42");
    /**
     * BlockCipher does not list this identifier among the CBC ones, so it runs Blowfish in ECB
     * mode.
     */
    public static final AlgorithmIdentifier BLOWFISH = id("1.3.6.1.4.1.3029.1.1");
    public static final AlgorithmIdentifier blowfishECB = id("1.3.6.1.4.1.3029.1.1.1");
    public static final AlgorithmIdentifier blowfishCBC = cbc("1.3.6.1.4.1.3029.1.1.2");
    /**
     * BlockCipher passes an RC2 effective key length to the engine only when it is above zero.
     */
    public static final AlgorithmIdentifier RC2_CBC = new RC2AlgorithmIdentifier(null, 0);
    /**
     * BlockCipher rejects this identifier; Cipher.getInstance without padding routes it to
     * StreamCipher.
     */
    public static final AlgorithmIdentifier RC4 = id("1.2.840.113549.3.4");

    // RSA, DSA and Diffie-Hellman
    public static final AlgorithmIdentifier rsaEncryption = withNull("1.2.840.113549.1.1.1");
    public static final AlgorithmIdentifier rsaWithOAEPEncoding = id("1.2.840.113549.1.1.7");
    public static final AlgorithmIdentifier md2WithRSAEncryption = withNull("1.2.840.113549.1.1.2");
    public static final AlgorithmIdentifier md5WithRSAEncryption = withNull("1.2.840.113549.1.1.4");
    public static final AlgorithmIdentifier sha_1WithRSAEncryption = withNull("1.2.840.113549.1.1.5");
    public static final AlgorithmIdentifier dsa = id("1.2.840.10040.4.1");
    public static final AlgorithmIdentifier dsaWithSHA1 = id("1.2.840.10040.4.3");
    public static final AlgorithmIdentifier dsaWithSHA = id("1.3.14.3.2.13");
    public static final AlgorithmIdentifier dsaWithSHA1Old = id("1.3.14.3.2.27");
    public static final AlgorithmIdentifier dhKeyAgreement = id("1.2.840.113549.1.3.1");

    // Digests and MACs
    public static final AlgorithmIdentifier md2 = withNull("1.2.840.113549.2.2");
    public static final AlgorithmIdentifier md5 = withNull("1.2.840.113549.2.5");
    public static final AlgorithmIdentifier sha_1 = withNull("1.3.14.3.2.26");
    public static final AlgorithmIdentifier sha_256 = withNull("2.16.840.1.101.3.4.2.1");
    public static final AlgorithmIdentifier sha_384 = withNull("2.16.840.1.101.3.4.2.2");
    public static final AlgorithmIdentifier sha_512 = withNull("2.16.840.1.101.3.4.2.3");
    public static final AlgorithmIdentifier hmacMD5 = id("1.3.6.1.5.5.8.1.1");
    public static final AlgorithmIdentifier hmacSHA = id("1.3.6.1.5.5.8.1.2");
}
