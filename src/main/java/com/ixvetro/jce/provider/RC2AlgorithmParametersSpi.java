/*
 * Holds RC2 parameters, an IV and an effective key length, inside an RC2AlgorithmIdentifier. It
 * can be initialised from an RC2ParameterSpec, an IvParameterSpec or DER-encoded parameters, and
 * read back as either spec or as an encoding. Each init first overwrites the previous IV array
 * with zeros and drops the identifier.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.RC2AlgorithmIdentifier;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public final class RC2AlgorithmParametersSpi extends IxvetroAlgorithmParametersSpi {

    /**
     * Null until an init succeeds, and again after erase.
     */
    private RC2AlgorithmIdentifier algID;

    public RC2AlgorithmParametersSpi() {
        super("RC2");
    }

    /**
     * Rejects any identifier whose OID is not RC2-CBC; an identifier of another class is re-parsed
     * from its encoding into an RC2AlgorithmIdentifier.
     */
    RC2AlgorithmParametersSpi(AlgorithmIdentifier id) throws NoSuchAlgorithmException {
        this();
        if (!id.getOID().equals(AlgID.RC2_CBC.getOID()))
            throw new NoSuchAlgorithmException("Invalid algorithm identifier: "+id);
        try {
            if (id instanceof RC2AlgorithmIdentifier)
                algID =(RC2AlgorithmIdentifier) id;
            else
                algID = new RC2AlgorithmIdentifier(Utils.toStream(id));
        }
        catch(IOException x) {
            throw new NoSuchAlgorithmException(x.toString());
        }
    }

    /**
     * Both getters return defaults before initialisation: null for the IV and 0 for the effective
     * length.
     */
    byte[] getIV() {
        return algID == null ? null : algID.getIV();
    }

    int getEffectiveKeyLength() {
        return algID == null ? 0 : algID.getEffectiveKeyLength();
    }

    // --- AlgorithmParametersSpi overrides

    protected byte[] engineGetEncoded() throws IOException {
        // Returns null when uninitialised or when the identifier carries no parameters.
        if (algID == null || algID.getParameters() == null)
            return null;
        return Utils.toBytes(algID.getParameters());
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        if (paramSpec.equals(RC2ParameterSpec.class)) {
            return new RC2ParameterSpec(getEffectiveKeyLength(), getIV());
        }
        else if (paramSpec.equals(IvParameterSpec.class)) {
            return new IvParameterSpec(getIV());
        }
        throw new InvalidParameterSpecException("Invalid parameter: "+paramSpec);
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        erase();
        if (paramSpec instanceof RC2ParameterSpec) {
            byte[] iv = ((RC2ParameterSpec)paramSpec).getIV();
            int effectiveLen = ((RC2ParameterSpec)paramSpec).getEffectiveKeyBits();
            algID = new RC2AlgorithmIdentifier(iv,effectiveLen);
        }
        else if (paramSpec instanceof IvParameterSpec) {
            byte[] iv = ((IvParameterSpec)paramSpec).getIV();
            // A bare IV gives an effective key length of 0.
            algID = new RC2AlgorithmIdentifier(iv,0);
        }
        else
            throw new InvalidParameterSpecException("Invalid parameter: "+paramSpec);
    }

    protected void engineInit(byte[] params) throws IOException {
        // Erasing first means a failed parse leaves the object uninitialised rather than holding
        // old values.
        erase();
        if (params == null)
            return;
        try {
            ASN1Object paramsObj = ASN1Utils.inputASN1Object(params);
            algID = new RC2AlgorithmIdentifier(AlgID.RC2_CBC.getOID(), paramsObj);
        }
        catch(AlgorithmIdentifierException x) {
            throw new IOException(x.toString());
        }
    }

    protected String engineToString() {
        return "RC2 Algorithm Parameters: IV="+
            (getIV() != null ? Utils.toHexString(getIV()) : "")+
            ", effectiveKeyBits="+getEffectiveKeyLength();
    }

    // ----- Private helper methods

    private void erase() {
        // Overwrites with zeros the array that getIV returns, then drops the identifier.
        if (getIV() != null)
            Utils.setArray(getIV(), (byte)'\0');
        algID = null;
    }
}
