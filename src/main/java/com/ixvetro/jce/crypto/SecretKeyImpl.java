package com.ixvetro.jce.crypto;

import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.fips.FIPS_140_2;
import com.ixvetro.jce.provider.JCEVerifier;
import com.ixvetro.utils.Utils;

import javax.crypto.SecretKey;

/**
 * The SecretKeyImpl class wraps an instance of
 * com.ixvetro.crypto.SymmetricKey in an instance of
 * javax.crypto.SecretKey. 
 */
public final class SecretKeyImpl implements SecretKey {

    private SymmetricKey symKey;
    private String algName;
    private String format;

    /**
     * Constructor that wraps a com.ixvetro.crypto.SymmetricKey
     */
    public SecretKeyImpl(SymmetricKey key) {
        // The format defaults to "RAW" and the algorithm comes from the wrapped key.
        this(key, key.getAlgorithm(), "RAW");
    }

    /**
     * Constructor that wraps a com.ixvetro.crypto.SymmetricKey with algorithm
     * label.
     */
    public SecretKeyImpl(SymmetricKey key, String algorithm) {
        this(key, algorithm, "RAW");
    }

    /**
     * Constructor that wraps a com.ixvetro.crypto.SymmetricKey with algorithm
     * label and format label.
     */
    public SecretKeyImpl(SymmetricKey key, String algorithm, String format) {
        this.symKey = key;
        this.algName = algorithm;
        this.format = format;
    }

    public String getAlgorithm() {
        return algName;
    }
    
    public String getFormat() {
        return format;
    }
    
    public byte[] getEncoded() {
        return symKey.getBytes();
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof SecretKey))
            return false;
        SecretKey key = (SecretKey) obj;
        // Keys match only when both the algorithm and the format agree, compared without regard to
        // case.
        if(key.getAlgorithm().equalsIgnoreCase(getAlgorithm()) &&
           key.getFormat().equalsIgnoreCase(getFormat())) {
            // Key bytes are compared directly only when the FIPS setting and the key itself both
            // allow export.
            boolean keyIsExportable = FIPS_140_2.getAllowKeyExport() &&
                              symKey.getAllowExport();
            // When export is not allowed, the keys are compared as SymmetricKey objects rather
            // than as byte arrays.
            if(!keyIsExportable && key instanceof SecretKeyImpl) {
                return symKey.equals(((SecretKeyImpl) key).symKey);
            }
            else if(!keyIsExportable && !(key instanceof SecretKeyImpl)) {
                // A foreign key is wrapped from its encoded bytes so that the SymmetricKey
                // comparison can be used.
                SymmetricKey otherKey = new
                        SymmetricKey(key.getEncoded());
                return symKey.equals(otherKey);
            }
            else if(keyIsExportable &&
               Utils.areEqual(key.getEncoded(), getEncoded())) {
                return true;
            }
            else
                return false;
        }
        return false;
    }

    public int hashCode() {
        // An exportable key hashes its bytes, as equals compares them; any other the algorithm
        // name plus the format.
        if(FIPS_140_2.getAllowKeyExport() && symKey.getAllowExport())
            return (new String(getEncoded())).hashCode();
        else
            return (new StringBuffer()
                    .append(algName).append(format)).toString().hashCode();
    }

    SymmetricKey getIxvetroKey() {
        return symKey;
    }

    static {
        // Runs once when the class loads, before any instance exists.
        JCEVerifier.performAuthentication();
    }
}
