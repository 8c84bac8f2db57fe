package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A password-based encryption scheme with its PBEParameter ::= SEQUENCE { salt OCTET STRING,
 * iterationCount INTEGER }: the PKCS#5 v1.5 schemes (MD2, MD5 or SHA-1 with DES or RC2, 8-byte
 * key and IV from one hash chain) and the PKCS#12 ones (SHA-1 with RC4, triple DES or RC2, key and
 * IV by the PKCS#12 appendix B derivation). The OID names the scheme.
 */
public class PBEAlgorithmIdentifier extends AlgorithmIdentifier
{
    // OID, PKCS#5 digest (MD2, MD5, SHA1) or PKCS12, cipher, key bytes, RC2 effective bits
    private static final String[][] SCHEMES = {
        { "1.2.840.113549.1.5.1", "MD2", "DES", "8", "0" },
        { "1.2.840.113549.1.5.4", "MD2", "RC2", "8", "64" },
        { "1.2.840.113549.1.5.3", "MD5", "DES", "8", "0" },
        { "1.2.840.113549.1.5.6", "MD5", "RC2", "8", "64" },
        { "1.2.840.113549.1.5.10", "SHA1", "DES", "8", "0" },
        { "1.2.840.113549.1.5.11", "SHA1", "RC2", "8", "64" },
        { "1.2.840.113549.1.12.1.1", "PKCS12", "RC4", "16", "0" },
        { "1.2.840.113549.1.12.1.2", "PKCS12", "RC4", "5", "0" },
        { "1.2.840.113549.1.12.1.3", "PKCS12", "DESede", "24", "0" },
        { "1.2.840.113549.1.12.1.4", "PKCS12", "DESede", "16", "0" },
        { "1.2.840.113549.1.12.1.5", "PKCS12", "RC2", "16", "128" },
        { "1.2.840.113549.1.12.1.6", "PKCS12", "RC2", "5", "40" }
    };

    /**
     * Built when the class loads; a bad OID in SCHEMES stops the class from loading at all.
     */
    public static final PBEAlgorithmIdentifier pbeWithMD2AndDES_CBC = scheme(0);
    public static final PBEAlgorithmIdentifier pbeWithMD2AndRC2_CBC = scheme(1);
    public static final PBEAlgorithmIdentifier pbeWithMD5AndDES_CBC = scheme(2);
    public static final PBEAlgorithmIdentifier pbeWithMD5AndRC2_CBC = scheme(3);
    public static final PBEAlgorithmIdentifier pbeWithSHA1AndDES_CBC = scheme(4);
    public static final PBEAlgorithmIdentifier pbeWithSHA1AndRC2_CBC = scheme(5);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd128BitRC4 = scheme(6);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd40BitRC4 = scheme(7);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC = scheme(8);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd2_KeyTripleDES_CBC = scheme(9);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd128BitRC2_CBC = scheme(10);
    public static final PBEAlgorithmIdentifier pbeWithSHAAnd40BitRC2_CBC = scheme(11);

    /**
     * The SCHEMES row this OID matched; never null once construction succeeds.
     */
    private String[] scheme;
    /**
     * Null when built from the OID alone, and derive then refuses to run.
     */
    private byte[] salt;
    private int iterationCount;

    private static PBEAlgorithmIdentifier scheme(int i)
    {
        try {
            return new PBEAlgorithmIdentifier(new ASN1ObjectID(SCHEMES[i][0]));
        }
        catch (AlgorithmIdentifierException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The scheme alone, without salt and iteration count.
     */
    public PBEAlgorithmIdentifier(ASN1ObjectID oid) throws AlgorithmIdentifierException
    {
        super(oid);
        // Compared as dotted strings; no two rows share an OID, so at most one row matches.
        for (int i = 0; i < SCHEMES.length; i++)
            if (oid.toStringCompact().equals(SCHEMES[i][0]))
                scheme = SCHEMES[i];
        if (scheme == null)
            throw new AlgorithmIdentifierException("Unknown password-based scheme: " + oid);
    }

    /**
     * The scheme with the DER PBEParameter found at offset in params.
     */
    public PBEAlgorithmIdentifier(ASN1ObjectID oid, byte[] params, int offset)
        throws AlgorithmIdentifierException
    {
        this(oid);
        ASN1Object p = parse(params, offset);
        if (!(p instanceof ASN1Sequence) || ((ASN1Sequence)p).size() != 2 ||
            !(((ASN1Sequence)p).elementAt(0) instanceof ASN1OctetString) ||
            !(((ASN1Sequence)p).elementAt(1) instanceof ASN1Integer))
            throw new AlgorithmIdentifierException("Malformed PBE parameters");
        salt = ((ASN1OctetString)((ASN1Sequence)p).elementAt(0)).getValue();
        // intValue keeps only the low 32 bits, so a count above 2147483647 turns into another int,
        // possibly negative.
        iterationCount = ((ASN1Integer)((ASN1Sequence)p).elementAt(1)).getValue().intValue();
        // The parsed sequence becomes the parameters, so it is encoded again as it was read.
        setParameters(p);
    }

    /**
     * The scheme with the given salt and iteration count.
     */
    public static PBEAlgorithmIdentifier getInstance(ASN1ObjectID oid, byte[] salt,
                                                     int iterationCount)
        throws AlgorithmIdentifierException
    {
        ASN1Sequence p = new ASN1Sequence();
        // The salt is cloned so later changes to the caller's array leave this identifier alone.
        // Encoding and reparsing sends built identifiers through the same checks as read ones.
        p.addElement(new ASN1OctetString(salt.clone()));
        p.addElement(new ASN1Integer(iterationCount));
        return new PBEAlgorithmIdentifier(oid, Utils.toBytes(p), 0);
    }

    public byte[] getSalt()
    {
        // Returns the held array itself; changing it changes later derivations.
        return salt;
    }

    /**
     * The cipher the scheme encrypts with: desCBC, DES_EDE3_CBC, RC2_CBC or RC4.
     */
    public ASN1ObjectID getCipherOID()
    {
        // Column 2 names the cipher.
        String c = scheme[2];
        return (c.equals("DES") ? AlgID.desCBC : c.equals("DESede") ? AlgID.DES_EDE3_CBC :
            c.equals("RC2") ? AlgID.RC2_CBC : AlgID.RC4).getOID();
    }

    /**
     * For RC2, the effective key bits; 0 for the other ciphers.
     */
    public int getEffectiveKeyBits()
    {
        // Column 4, for example 64 for the PKCS#5 RC2 schemes and 40 for
        // pbeWithSHAAnd40BitRC2_CBC.
        return Integer.parseInt(scheme[4]);
    }

    /**
     * The key and, for the block ciphers, the IV (null for RC4) that the scheme derives from
     * the password, the salt and the iteration count.
     */
    public byte[][] deriveKeyAndIV(String password) throws AlgorithmIdentifierException
    {
        // RC4 yields a bare KeyParameter, so its IV slot is null.
        CipherParameters p = derive(password);
        if (p instanceof ParametersWithIV)
            return new byte[][] { ((KeyParameter)((ParametersWithIV)p).getParameters()).getKey(),
                ((ParametersWithIV)p).getIV() };
        return new byte[][] { ((KeyParameter)p).getKey(), null };
    }

    /**
     * The key of a PKCS#12 integrity MAC (HMAC-SHA1): 20 bytes derived from the password by
     * PKCS#12 appendix B with ID 3.
     */
    public static byte[] deriveMacKey(String password, byte[] salt, int iterationCount)
    {
        // generateDerivedMacParameters uses derivation ID 3; 160 bits gives a 20-byte key.
        PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(new SHA1Digest());
        g.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt,
            iterationCount);
        return ((KeyParameter)g.generateDerivedMacParameters(160)).getKey();
    }

    private CipherParameters derive(String password) throws AlgorithmIdentifierException
    {
        if (salt == null)
            throw new AlgorithmIdentifierException("No salt and iteration count");
        // Column 3 holds key bytes: "24" gives 192 bits for three-key triple DES, "5" gives 40
        // bits.
        int keyBits = Integer.parseInt(scheme[3]) * 8;
        PBEParametersGenerator g;
        byte[] pw;
        if (scheme[1].equals("PKCS12")) {
            g = new PKCS12ParametersGenerator(new SHA1Digest());
            // PKCS#12 takes the password as big-endian UTF-16 ending in two zero bytes; PKCS#5
            // takes one byte per character.
            pw = PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray());
        }
        else {
            g = new PKCS5S1ParametersGenerator(scheme[1].equals("MD2") ? new MD2Digest() :
                scheme[1].equals("MD5") ? (Digest)new MD5Digest() : new SHA1Digest());
            pw = PBEParametersGenerator.PKCS5PasswordToBytes(password.toCharArray());
        }
        g.init(pw, salt, iterationCount);
        // The IV is 64 bits, the block size of DES, triple DES and RC2; RC4 is a stream cipher and
        // takes none. For PKCS#5, the 64-bit key plus the 64-bit IV must fit in one hash: 128 bits
        // from MD2 or MD5, 160 from SHA-1.
        return scheme[2].equals("RC4") ? g.generateDerivedParameters(keyBits) :
            g.generateDerivedParameters(keyBits, 64);
    }
}
