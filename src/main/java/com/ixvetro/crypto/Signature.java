/*
 * Signs or verifies a whole byte document with an RSA or DSA signer chosen by algorithm
 * identifier. getInstance fixes the signer and whether keys are converted as DSA. A key setter
 * then initialises the signer for signing or verifying, and setDocument and setSigBytes supply the
 * data that sign and verify read. The random source is read when the private key is set, so it
 * must be set first. Each sign or verify resets the signer and hashes the document again, so one
 * keyed instance can serve several documents.
 */
package com.ixvetro.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * A signature over a whole document: PKCS#1 v1.5 RSA with MD2, MD5 or SHA-1, or DSA with SHA-1,
 * whose signature is the DER SEQUENCE { r INTEGER, s INTEGER }.
 */
public class Signature
{
    private Signer signer;
    /**
     * Chooses how keys are converted: DSA key parameters when true, RSA ones otherwise.
     */
    private boolean dsa;
    private RandomBitsSource random;
    private byte[] document;
    private byte[] sigBytes;

    private Signature(Signer signer, boolean dsa)
    {
        this.signer = signer;
        this.dsa = dsa;
    }

    public static Signature getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException
    {
        // Only the OID is compared; any parameters in the identifier are ignored.
        if (algID.getOID().equals(AlgID.md2WithRSAEncryption.getOID()))
            return new Signature(new RSADigestSigner(new MD2Digest()), false);
        if (algID.getOID().equals(AlgID.md5WithRSAEncryption.getOID()))
            return new Signature(new RSADigestSigner(new MD5Digest()), false);
        if (algID.getOID().equals(AlgID.sha_1WithRSAEncryption.getOID()))
            return new Signature(new RSADigestSigner(new SHA1Digest()), false);
        if (algID.getOID().equals(AlgID.dsaWithSHA1.getOID()))
            return new Signature(new DSADigestSigner(new DSASigner(), new SHA1Digest()), true);
        throw new AlgorithmIdentifierException("Unknown signature algorithm: " + algID);
    }

    /**
     * The source of the per-signature random values; null means the default one.
     */
    public void setRandomBitsSource(RandomBitsSource random)
    {
        this.random = random;
    }

    public void setPrivateKey(PrivateKey key) throws InvalidKeyException
    {
        // The source is captured here, so setRandomBitsSource has to be called before this to take
        // effect.
        RandomBitsSource r = random == null ? RandomBitsSource.getDefault() : random;
        init(true, new ParametersWithRandom(toParameters(key), r.toSecureRandom()));
    }

    public void setPublicKey(PublicKey key) throws InvalidKeyException
    {
        // Verifying needs no random source, so the public key parameters are passed directly.
        init(false, toParameters(key));
    }

    private void init(boolean forSigning, CipherParameters params) throws InvalidKeyException
    {
        try {
            signer.init(forSigning, params);
        }
        catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    private CipherParameters toParameters(Key key) throws InvalidKeyException
    {
        // For RSA signatures any RSAKey works, and RSA.toParameters rejects everything else.
        if (!dsa)
            return RSA.toParameters(key);
        if (key instanceof DSAPrivateKey)
            return new DSAPrivateKeyParameters(((DSAPrivateKey)key).getX(),
                toParameters(((DSAPrivateKey)key).getParams()));
        if (key instanceof DSAPublicKey)
            return new DSAPublicKeyParameters(((DSAPublicKey)key).getY(),
                toParameters(((DSAPublicKey)key).getParams()));
        throw new InvalidKeyException("Not a DSA key");
    }

    static DSAParameters toParameters(DSAParams p)
    {
        // Copies the group values p, q and g into the engine's DSA parameter form.
        return new DSAParameters(p.getP(), p.getQ(), p.getG());
    }

    public void setDocument(byte[] document)
    {
        this.document = document;
    }

    public void setSigBytes(byte[] sigBytes)
    {
        this.sigBytes = sigBytes;
    }

    public byte[] sign() throws SignatureException
    {
        try {
            // Resetting first discards any data left from an earlier call.
            signer.reset();
            // A null document throws NullPointerException here, which is reported through the
            // RuntimeException branch.
            signer.update(document, 0, document.length);
            return signer.generateSignature();
        }
        catch (CryptoException e) {
            throw new SignatureException(e.getMessage());
        }
        catch (RuntimeException e) {
            // A public key, or no key at all, surfaces here.
            throw new SignatureException(e.toString());
        }
    }

    /**
     * True when the signature bytes are a valid signature of the document.
     */
    public boolean verify() throws AuthenticationException
    {
        try {
            signer.reset();
            signer.update(document, 0, document.length);
            // A signature that does not match gives false. Only runtime failures, such as a
            // missing document or key, become AuthenticationException.
            return signer.verifySignature(sigBytes);
        }
        catch (RuntimeException e) {
            throw new AuthenticationException(e.toString());
        }
    }
}
