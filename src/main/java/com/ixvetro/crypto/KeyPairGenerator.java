/*
 * Builds key pairs by handing the chosen algorithm to the Bouncy Castle generators and wrapping
 * their output in this toolkit's key classes. getInstance accepts only the RSA, DSA and
 * Diffie-Hellman identifiers and keeps just the OID; initialize and setAlgID then set the key
 * size, random source and domain parameters, and generateKeyPair reads all three. Calling
 * initialize after setAlgID discards the parameters, so setAlgID must come last for them to take
 * effect. For DSA and Diffie-Hellman the parameters come from setAlgID, else from a built-in set
 * for the key size, else from fresh generation.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1ObjectID;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.generators.DHKeyPairGenerator;
import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;
import java.security.InvalidParameterException;

/**
 * Makes RSA, DSA and Diffie-Hellman key pairs. DSA and Diffie-Hellman keys use the parameters
 * given with setAlgID, else the built-in ones for the key size, else newly generated ones.
 */
public class KeyPairGenerator
{
    // RFC 2409 section 6.2, the 1024-bit MODP group, generator 2
    private static final BigInteger DH_1024_P = new BigInteger(
        "ffffffffffffffffc90fdaa22168c234c4c6628b80dc1cd129024e088a67cc74020bbea63b139b22514a0879"
        + "8e3404ddef9519b3cd3a431b302b0a6df25f14374fe1356d6d51c245e485b576625e7ec6f44c42e9a637ed6b"
        + "0bff5cb6f406b7edee386bfb5a899fa5ae9f24117c4b1fe649286651ece65381ffffffffffffffff", 16);

    /**
     * Starts as a bare OID; setAlgID may replace it with one carrying domain parameters, which
     * generateKeyPair then uses instead of deriving them from keySize.
     */
    private AlgorithmIdentifier algID;
    /**
     * Bits of the RSA modulus or of the DSA or Diffie-Hellman prime; 1024 until initialize changes
     * it.
     */
    private int keySize = 1024;
    /**
     * When null, generateKeyPair falls back to RandomBitsSource.getDefault().
     */
    private RandomBitsSource random;

    private KeyPairGenerator(AlgorithmIdentifier algID)
    {
        this.algID = algID;
    }

    public static KeyPairGenerator getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException
    {
        ASN1ObjectID oid = algID.getOID();
        if (!oid.equals(AlgID.rsaEncryption.getOID()) && !oid.equals(AlgID.dsa.getOID()) &&
            !oid.equals(AlgID.dhKeyAgreement.getOID()))
            throw new AlgorithmIdentifierException("No key pair generator for " + algID);
        // Any parameters on the given identifier are dropped here, so only setAlgID can supply
        // them.
        return new KeyPairGenerator(new AlgorithmIdentifier(oid));
    }

    /**
     * Sets the key size in bits (of the modulus or prime) and drops parameters set before.
     */
    public void initialize(int keySize, RandomBitsSource random)
    {
        this.keySize = keySize;
        this.random = random;
        // Rebuilding from the OID alone clears parameters from setAlgID, so the next
        // generateKeyPair picks built-in or generated ones for the new size.
        algID = new AlgorithmIdentifier(algID.getOID());
    }

    public void setRandomBitsSource(RandomBitsSource random)
    {
        this.random = random;
    }

    /**
     * Sets the domain parameters: an identifier of this generator's algorithm carrying DSAParams
     * or DHParams.
     */
    public void setAlgID(AlgorithmIdentifier algID) throws AlgorithmIdentifierException
    {
        // Only the OID is compared; the parameters themselves are checked when generateKeyPair
        // decodes them.
        if (!algID.getOID().equals(this.algID.getOID()))
            throw new AlgorithmIdentifierException("Expected parameters for " + this.algID);
        this.algID = algID;
    }

    public KeyPair generateKeyPair()
    {
        java.security.SecureRandom sr =
            (random == null ? RandomBitsSource.getDefault() : random).toSecureRandom();
        try {
            if (algID.getOID().equals(AlgID.rsaEncryption.getOID())) {
                RSAKeyPairGenerator g = new RSAKeyPairGenerator();
                // Public exponent 65537 and certainty 100 for the prime tests; the CRT values of
                // the private half are all copied into RSAPrivateKey.
                g.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), sr, keySize, 100));
                RSAPrivateCrtKeyParameters k =
                    (RSAPrivateCrtKeyParameters)g.generateKeyPair().getPrivate();
                return new KeyPair(new RSAPublicKey(k.getModulus(), k.getPublicExponent()),
                    new RSAPrivateKey(k.getModulus(), k.getExponent(), k.getPublicExponent(),
                        k.getP(), k.getQ(), k.getDP(), k.getDQ(), k.getQInv()));
            }
            if (algID.getOID().equals(AlgID.dsa.getOID())) {
                // Explicit parameters win; otherwise DSAKeyPairGenerator.getParameters is asked
                // for a built-in set, and a null answer leads to generating new parameters for
                // keySize.
                DSAParams params = algID.getParameters() != null ?
                    DSAParams.from(algID.getParameters()) :
                    DSAKeyPairGenerator.getParameters(keySize, null);
                if (params == null)
                    params = DSAKeyPairGenerator.generateParameters(keySize, random);
                org.bouncycastle.crypto.generators.DSAKeyPairGenerator g =
                    new org.bouncycastle.crypto.generators.DSAKeyPairGenerator();
                g.init(new DSAKeyGenerationParameters(sr, Signature.toParameters(params)));
                AsymmetricCipherKeyPair kp = g.generateKeyPair();
                return new KeyPair(
                    new DSAPublicKey(((DSAPublicKeyParameters)kp.getPublic()).getY(), params),
                    new DSAPrivateKey(((DSAPrivateKeyParameters)kp.getPrivate()).getX(), params));
            }
            // Same order as for DSA: parameters from setAlgID, then getDHParameters, which knows
            // only 1024 and 2048, then a new group; for example keySize 1536 finds no built-in
            // group and generates one.
            DHParams params = algID.getParameters() != null ?
                DHParams.from(algID.getParameters()) : getDHParameters(keySize);
            if (params == null)
                params = generateDHParameters(keySize, random);
            DHKeyPairGenerator g = new DHKeyPairGenerator();
            g.init(new DHKeyGenerationParameters(sr, new DHParameters(params.getP(), params.getG())));
            AsymmetricCipherKeyPair kp = g.generateKeyPair();
            return new KeyPair(
                new DHPublicKey(((DHPublicKeyParameters)kp.getPublic()).getY(), params),
                new DHPrivateKey(((DHPrivateKeyParameters)kp.getPrivate()).getX(), params));
        }
        catch (java.io.IOException e) {
            // An IOException raised in the try is rethrown unchecked, because generateKeyPair
            // declares no checked exception.
            throw new InvalidParameterException("Malformed parameters: " + e.getMessage());
        }
    }

    /**
     * The built-in Diffie-Hellman group for a prime of the given size (1024 bits, or the RFC 3526
     * 2048-bit MODP group), or null when there is none.
     */
    private static DHParams getDHParameters(int primeSize)
    {
        if (primeSize == 2048)
            return new DHParams(DHStandardGroups.rfc3526_2048.getP(),
                DHStandardGroups.rfc3526_2048.getG(), null);
        if (primeSize != 1024)
            return null;
        return new DHParams(DH_1024_P, BigInteger.valueOf(2), null);
    }

    /**
     * Generates a new Diffie-Hellman group: a safe prime p of the given size and a generator.
     */
    public static DHParams generateDHParameters(int primeSize, RandomBitsSource random)
    {
        DHParametersGenerator g = new DHParametersGenerator();
        // 80 is the certainty handed to the prime tests; a null random source falls back to the
        // default one.
        g.init(primeSize, 80,
            (random == null ? RandomBitsSource.getDefault() : random).toSecureRandom());
        DHParameters p = g.generateParameters();
        // Only p and g are carried over; the third field of DHParams is left null.
        return new DHParams(p.getP(), p.getG(), null);
    }
}
