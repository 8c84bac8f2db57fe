package com.ixvetro.utils;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads keys of any of the toolkit's algorithms from their standard encodings.
 */
public class CryptoUtils
{
    /**
     * Reads one SubjectPublicKeyInfo from the stream and returns the RSA, DSA or Diffie-Hellman
     * key it holds.
     */
    public static PublicKey inputSPKI(InputStream in) throws IOException
    {
        ASN1Sequence spki = new ASN1Sequence(in);
        ASN1ObjectID oid = algorithmOf(spki, 0);
        byte[] encoded = Utils.toBytes(spki);
        if (oid.equals(AlgID.rsaEncryption.getOID()))
            return new RSAPublicKey(encoded);
        if (oid.equals(AlgID.dsa.getOID()))
            return new DSAPublicKey(encoded);
        if (oid.equals(AlgID.dhKeyAgreement.getOID()))
            return new DHPublicKey(new UnsyncByteArrayInputStream(encoded));
        throw new IOException("Unsupported public key algorithm: " + oid);
    }

    /**
     * Reads one PKCS#8 PrivateKeyInfo from the stream and returns the RSA, DSA or Diffie-Hellman
     * key it holds.
     */
    public static PrivateKey inputPrivateKey(InputStream in) throws IOException
    {
        ASN1Sequence info = new ASN1Sequence(in);
        ASN1ObjectID oid = algorithmOf(info, 1);
        byte[] encoded = Utils.toBytes(info);
        if (oid.equals(AlgID.rsaEncryption.getOID()))
            return new RSAPrivateKey(encoded);
        if (oid.equals(AlgID.dsa.getOID()))
            return new DSAPrivateKey(encoded);
        if (oid.equals(AlgID.dhKeyAgreement.getOID()))
            return new DHPrivateKey(new UnsyncByteArrayInputStream(encoded));
        throw new IOException("Unsupported private key algorithm: " + oid);
    }

    private static ASN1ObjectID algorithmOf(ASN1Sequence keyInfo, int index) throws IOException
    {
        if (keyInfo.size() <= index)
            throw new IOException("Malformed key encoding");
        return new AlgorithmIdentifier(Utils.toStream(keyInfo.elementAt(index))).getOID();
    }
}
