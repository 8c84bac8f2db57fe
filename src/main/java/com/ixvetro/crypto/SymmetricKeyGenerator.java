/*
 * Makes random secret keys, with the cipher family chosen from an algorithm identifier.
 * getInstance maps the family to a kind and to default, smallest and largest bit lengths.
 * generateKey checks a requested length against those limits and draws the bytes from a random
 * source, using the shared default one when none is given. It then sets parity for the DES kinds.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1ObjectID;

import org.bouncycastle.crypto.params.DESParameters;

import java.security.InvalidParameterException;

/**
 * Makes random secret keys for DES, triple DES, AES, Blowfish, RC2 and RC4. Lengths are given in
 * bits. DES keys have 8 bytes (56 or 64 bits asked), triple DES keys 24 (112 bits asked gives
 * the two-key form k1 k2 k1); both get odd parity.
 */
public class SymmetricKeyGenerator
{
    /**
     * Kinds that need special handling; every other family shares OTHER and gets bits / 8 random
     * bytes.
     */
    private static final int DES = 0, DESEDE = 1, AES = 2, OTHER = 3;

    private int kind;
    private int defaultBits;
    private int minBits;
    private int maxBits;

    private SymmetricKeyGenerator(int kind, int defaultBits, int minBits, int maxBits)
    {
        this.kind = kind;
        this.defaultBits = defaultBits;
        this.minBits = minBits;
        this.maxBits = maxBits;
    }

    public static SymmetricKeyGenerator getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException
    {
        String name = cipherName(algID.getOID());
        if (name.equals("DES"))
            return new SymmetricKeyGenerator(DES, 64, 56, 64);
        if (name.equals("DESede"))
            return new SymmetricKeyGenerator(DESEDE, 192, 112, 192);
        if (name.equals("AES"))
            return new SymmetricKeyGenerator(AES, 128, 128, 256);
        if (name.equals("Blowfish"))
            return new SymmetricKeyGenerator(OTHER, 128, 32, 448);
        if (name.equals("RC2") || name.equals("RC4"))
            return new SymmetricKeyGenerator(OTHER, 128, 40, 1024);
        throw new AlgorithmIdentifierException("No key generator for " + algID);
    }

    /**
     * The cipher family of a symmetric cipher identifier, or "" when it is none of them.
     */
    static String cipherName(ASN1ObjectID oid)
    {
        if (oid.equals(AlgID.desCBC.getOID()) || oid.equals(AlgID.desECB.getOID()))
            return "DES";
        if (oid.equals(AlgID.DES_EDE3_CBC.getOID()) || oid.equals(AlgID.DES_EDE3_ECB.getOID()))
            return "DESede";
        // Any identifier under this prefix counts as AES, whatever its key length or mode.
        if (oid.toStringCompact().startsWith("2.16.840.1.101.3.4.1."))
            return "AES";
        // Blowfish is matched with its own identifier as a prefix, so identifiers extending it
        // also match.
        if (oid.toStringCompact().startsWith(AlgID.BLOWFISH.getOID().toStringCompact()))
            return "Blowfish";
        if (oid.equals(AlgID.RC2_CBC.getOID()))
            return "RC2";
        if (oid.equals(AlgID.RC4.getOID()))
            return "RC4";
        return "";
    }

    public SymmetricKey generateKey()
    {
        return generateKey(RandomBitsSource.getDefault(), defaultBits);
    }

    public SymmetricKey generateKey(int bits)
    {
        return generateKey(RandomBitsSource.getDefault(), bits);
    }

    public SymmetricKey generateKey(RandomBitsSource random)
    {
        return generateKey(random, defaultBits);
    }

    public SymmetricKey generateKey(RandomBitsSource random, int bits)
    {
        // && binds tighter than ||, so a length fails when it is out of range, when it is not a
        // multiple of 8 for kinds other than DES and triple DES, or, for AES, when it is not a
        // multiple of 64. AES thus accepts 128, 192 or 256, and Blowfish rejects 36.
        if (bits < minBits || bits > maxBits || bits % 8 != 0 && kind != DES && kind != DESEDE ||
            kind == AES && bits % 64 != 0)
            throw new InvalidParameterException("Invalid key size: " + bits + " bits");
        byte[] key;
        if (kind == DES)
            key = random.randomBytes(new byte[8]);
        else if (kind == DESEDE) {
            key = random.randomBytes(new byte[24]);
            // For 112 or 128 bits, 24 bytes are drawn and bytes 0 to 7 are copied over bytes 16 to
            // 23, giving k1 k2 k1. For 168 or 192 bits, the three parts stay independent.
            if (bits <= 128)
                System.arraycopy(key, 0, key, 16, 8);
        }
        else
            key = random.randomBytes(new byte[bits / 8]);
        if (kind == DES || kind == DESEDE)
            DESParameters.setOddParity(key);
        return new SymmetricKey(key);
    }
}
