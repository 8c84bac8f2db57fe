package com.ixvetro.utils;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.Key;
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
        return (PublicKey)inputKey(in, false);
    }

    /**
     * Reads one PKCS#8 PrivateKeyInfo from the stream and returns the RSA, DSA or Diffie-Hellman
     * key it holds.
     */
    public static PrivateKey inputPrivateKey(InputStream in) throws IOException
    {
        return (PrivateKey)inputKey(in, true);
    }

    /**
     * Parses one key-info SEQUENCE and picks the key class by the algorithm OID. The callers'
     * casts hold only because isPrivate picks the private or public class to match. An OID other
     * than RSA, DSA or Diffie-Hellman gives an IOException.
     */
    private static Key inputKey(InputStream in, boolean isPrivate) throws IOException
    {
        ASN1Sequence info = new ASN1Sequence(in);
        // The algorithm follows the version INTEGER in a PrivateKeyInfo and comes first in a
        // SubjectPublicKeyInfo.
        ASN1ObjectID oid = algorithmOf(info, isPrivate ? 1 : 0);
        // Each key class gets the whole re-encoded structure, not just the key bits, and parses it
        // again itself.
        byte[] encoded = Utils.toBytes(info);
        if (oid.equals(AlgID.rsaEncryption.getOID()))
            return isPrivate ? (Key)new RSAPrivateKey(encoded) : new RSAPublicKey(encoded);
        if (oid.equals(AlgID.dsa.getOID()))
            return isPrivate ? (Key)new DSAPrivateKey(encoded) : new DSAPublicKey(encoded);
        // The Diffie-Hellman key classes take a stream where the others take a byte array.
        if (oid.equals(AlgID.dhKeyAgreement.getOID()))
            return isPrivate ? (Key)new DHPrivateKey(new UnsyncByteArrayInputStream(encoded)) :
                new DHPublicKey(new UnsyncByteArrayInputStream(encoded));
        throw new IOException("Unsupported key algorithm: " + oid);
    }

    private static ASN1ObjectID algorithmOf(ASN1Sequence keyInfo, int index) throws IOException
    {
        // A SEQUENCE too short to hold the algorithm is refused here, before elementAt is reached.
        if (keyInfo.size() <= index)
            throw new IOException("Malformed key encoding");
        return new AlgorithmIdentifier(Utils.toStream(keyInfo.elementAt(index))).getOID();
    }
}
