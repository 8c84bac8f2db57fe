package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;

import java.io.IOException;
import java.io.InputStream;

/**
 * Identifier of a block cipher in CBC mode whose parameters are the IV as an OCTET STRING. A
 * null IV means none was chosen yet; the cipher then makes one.
 */
public class CBCAlgorithmIdentifier extends AlgorithmIdentifier
{
    /**
     * Only null or an OCTET STRING is accepted, so the cast in getIV cannot fail.
     */
    public CBCAlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params)
        throws AlgorithmIdentifierException
    {
        super(oid, params);
        if (params != null && !(params instanceof ASN1OctetString))
            throw new AlgorithmIdentifierException("The IV must be an OCTET STRING");
    }

    public CBCAlgorithmIdentifier(ASN1ObjectID oid, byte[] iv)
    {
        super(oid);
        // The IV is cloned, so later changes to the caller's array leave the identifier unchanged.
        if (iv != null)
            setParameters(new ASN1OctetString(iv.clone()));
    }

    public CBCAlgorithmIdentifier(InputStream in) throws IOException
    {
        super(in);
        // Decoded parameters must meet the same rule as in the first constructor.
        if (getParameters() != null && !(getParameters() instanceof ASN1OctetString))
            throw new IOException("The IV must be an OCTET STRING");
    }

    public byte[] getIV()
    {
        return getParameters() == null ? null :
            ((ASN1OctetString)getParameters()).getValue();
    }
}
