package com.ixvetro.jce.crypto;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.PBEAlgorithmIdentifier;

import javax.crypto.SecretKey;

/**
 * A PbeSecretKeyImpl is a concrete class that implements the
 * JCE SecretKey interface, and is used to represent PBE keys.
 */

public final class PbeSecretKeyImpl implements SecretKey {

    /**
     * The key is kept as the password string plus algorithm settings; no derived key bytes are
     * stored here.
     */
    private String algorithm;
    private PBEAlgorithmIdentifier pbeAlgID;
    private int keysize;
    private String password;


    /**
     * Construct a PbeSecretKeyImpl object
     *
     * @param passwd the password that needs to be used for encryption
     * @param pbeAlgID the PBEAlgorithmIdentifier object
     * @param algo the algorithm to use
     * @param keysize the keysize of the symmetric key
     * @exception AlgorithmIdentifierException if an invalid algorithm
     *   identifier is provided
     */

    public PbeSecretKeyImpl(String passwd, AlgorithmIdentifier pbeAlgID,
                            String algo, int keysize)
                                         throws AlgorithmIdentifierException
    {
        algorithm = algo;
        password = passwd;
        // Any identifier that is not already a PBEAlgorithmIdentifier is rebuilt from its OID
        // alone, so its parameters are not carried over.
        if(pbeAlgID instanceof PBEAlgorithmIdentifier) {
            this.pbeAlgID = (PBEAlgorithmIdentifier)pbeAlgID;
        } else {
            this.pbeAlgID = new PBEAlgorithmIdentifier(pbeAlgID.getOID());
        }
        this.keysize = keysize;
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * Always null: no encoded bytes exist for this key, and callers must use getPassword and
     * getAlgID instead.
     */
    public byte[] getEncoded() {return null;}

    public String getPassword() {return password;}

    public String getAlgorithm() {return algorithm;}

    public int keysize() {return keysize;}

    /**
     * Replaces the identifier with one built from the same OID and the given parameter bytes, read
     * from paramOffset.
     */
    public void setParameters(byte[] params, int paramOffset) {
        try {
            pbeAlgID = new
               PBEAlgorithmIdentifier(pbeAlgID.getOID(), params, paramOffset);
        } catch (AlgorithmIdentifierException e) {
            // The checked exception becomes an unchecked one that keeps only the message text, not
            // the cause.
            throw new RuntimeException(e.toString());
        }
    }

    public PBEAlgorithmIdentifier getAlgID() { return pbeAlgID; }
}
