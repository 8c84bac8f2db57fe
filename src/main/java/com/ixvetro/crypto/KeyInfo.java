package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1BitString;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * The two key containers: SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier,
 * subjectPublicKey BIT STRING } and PrivateKeyInfo ::= SEQUENCE { version INTEGER (0),
 * privateKeyAlgorithm AlgorithmIdentifier, privateKey OCTET STRING, attributes [0] OPTIONAL }.
 */
final class KeyInfo
{
    private KeyInfo() { }

    /**
     * The key is DER-encoded first and those bytes become the BIT STRING contents, so readSPKI
     * must decode them a second time.
     */
    static byte[] spki(AlgorithmIdentifier alg, ASN1Object key)
    {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(alg);
        seq.addElement(new ASN1BitString(Utils.toBytes(key)));
        return Utils.toBytes(seq);
    }

    /**
     * The version is always 0, and no attributes are ever written.
     */
    static byte[] pkcs8(AlgorithmIdentifier alg, ASN1Object key)
    {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(new ASN1Integer(0));
        seq.addElement(alg);
        seq.addElement(new ASN1OctetString(Utils.toBytes(key)));
        return Utils.toBytes(seq);
    }

    /**
     * Reads a SubjectPublicKeyInfo of the given algorithm; returns its algorithm parameters (or
     * null) and the decoded contents of the key bit string.
     */
    static ASN1Object[] readSPKI(InputStream in, AlgorithmIdentifier expected) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        // Exactly two elements; a missing or extra field is rejected.
        if (seq.size() != 2 || !(seq.elementAt(1) instanceof ASN1BitString))
            throw new IOException("Malformed SubjectPublicKeyInfo");
        AlgorithmIdentifier alg = new AlgorithmIdentifier(Utils.toStream(seq.elementAt(0)));
        // A key of another algorithm is refused before its bits are decoded.
        check(alg, expected);
        return new ASN1Object[] { alg.getParameters(),
            ASN1Utils.inputASN1Object(((ASN1BitString)seq.elementAt(1)).getValue()) };
    }

    /**
     * Reads a PrivateKeyInfo of the given algorithm; returns its algorithm parameters (or null)
     * and the decoded contents of the private key octet string.
     */
    static ASN1Object[] readPKCS8(InputStream in, AlgorithmIdentifier expected) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        // Three or more elements: the optional attributes are accepted but ignored, and the
        // version in element 0 is not checked.
        if (seq.size() < 3 || !(seq.elementAt(2) instanceof ASN1OctetString))
            throw new IOException("Malformed PrivateKeyInfo");
        AlgorithmIdentifier alg = new AlgorithmIdentifier(Utils.toStream(seq.elementAt(1)));
        check(alg, expected);
        return new ASN1Object[] { alg.getParameters(),
            ASN1Utils.inputASN1Object(((ASN1OctetString)seq.elementAt(2)).getValue()) };
    }

    private static void check(AlgorithmIdentifier alg, AlgorithmIdentifier expected)
        throws IOException
    {
        // Only the OIDs are compared; the parameters of the two identifiers may differ.
        if (!alg.getOID().equals(expected.getOID()))
            throw new IOException("Expected a key of algorithm " + expected.getOID() +
                ", got " + alg.getOID());
    }

    /**
     * Element i of a sequence that must be an INTEGER.
     */
    static BigInteger integer(ASN1Object seq, int i) throws IOException
    {
        // Fails with IOException, not a cast or index error, when seq is no sequence, is too
        // short, or holds another type at i.
        if (!(seq instanceof ASN1Sequence) || ((ASN1Sequence)seq).size() <= i ||
            !(((ASN1Sequence)seq).elementAt(i) instanceof ASN1Integer))
            throw new IOException("Expected an INTEGER at position " + i);
        return ((ASN1Integer)((ASN1Sequence)seq).elementAt(i)).getValue();
    }

    static BigInteger integer(ASN1Object obj) throws IOException
    {
        if (!(obj instanceof ASN1Integer))
            throw new IOException("Expected an INTEGER");
        return ((ASN1Integer)obj).getValue();
    }

    /**
     * One INTEGER per value, in array order; an empty array gives an empty sequence.
     */
    static ASN1Sequence sequence(BigInteger[] values)
    {
        ASN1Sequence seq = new ASN1Sequence();
        for (int i = 0; i < values.length; i++)
            seq.addElement(new ASN1Integer(values[i]));
        return seq;
    }
}
