/*
 * Builds and reads the identifier for RC2 in CBC mode, holding the IV and the effective key
 * length. Given an IV and a bit count, the first constructor writes the parameters at once. The
 * other two constructors take parameters already parsed by the base class and call decode to
 * recover both values. VERSIONS maps a length below 256 to the version number that is written, and
 * decode searches it in reverse; lengths of 256 and above are written as themselves.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * RC2 in CBC mode (RFC 2268): RC2-CBCParameter ::= CHOICE { iv OCTET STRING, SEQUENCE {
 * rc2ParameterVersion INTEGER, iv OCTET STRING } }. The version encodes the effective key bits;
 * 0 effective bits means none were given, and then only the IV is written.
 */
public class RC2AlgorithmIdentifier extends AlgorithmIdentifier
{
    // RFC 2268: the version written for each effective key length below 256
    private static final byte[] VERSIONS = Utils.fromHexString(
        "bd56eaf2a2f1ac2ab093d19c1b33fdd03004b6dc7ddf324bf7cb459b31bb215a" +
        "419fe1d94a4d9edaa0682cc3275f80363eeefb951afecea834a913f0a63fd80c" +
        "7824af2352c16717f56690e7e807b86048e61e53f392a4728c08156e860084fa" +
        "f47f8a4219f6dbcd148d5012ba3c064eecb33511a1888e2b9499b77174d3e4bf" +
        "3ade960ebc0aed77fc376b03798962c6d7c0d27c6a8b22a35b055d0275d561e3" +
        "188f5551ad1f0b5e85e5c25763ca3d6cb4c5cc70b291590d4720c84f58e001e2" +
        "1638c46f3b0f6546be7e2d7b82f940b51d73f8eb26c787972554b128aa989da5" +
        "646d7ad4108144ef49d6ae2edd765c2fa71cc909699a83cf2939b9e94cff43ab");

    static final ASN1ObjectID OID = new ASN1ObjectID("1.2.840.113549.3.2");

    private byte[] iv;
    private int effectiveKeyBits;

    public RC2AlgorithmIdentifier(byte[] iv, int effectiveKeyBits)
    {
        super(OID);
        // The IV is copied, so later changes to the caller's array do not reach the encoded
        // parameters.
        this.iv = iv == null ? null : iv.clone();
        this.effectiveKeyBits = effectiveKeyBits;
        // Without an IV no parameters are set at all, though the length is still kept for
        // getEffectiveKeyLength.
        if (iv == null)
            return;
        // Zero selects the short CHOICE form, where the parameters are only the OCTET STRING IV.
        if (effectiveKeyBits == 0) {
            setParameters(new ASN1OctetString(this.iv));
            return;
        }
        ASN1Sequence seq = new ASN1Sequence();
        // The length must not be negative, since a negative value indexes VERSIONS out of range.
        // Masking with 0xff reads the table byte as 0 to 255; a length of 300 is written as 300
        // itself.
        seq.addElement(new ASN1Integer(effectiveKeyBits < 256 ?
            VERSIONS[effectiveKeyBits] & 0xff : effectiveKeyBits));
        seq.addElement(new ASN1OctetString(this.iv));
        setParameters(seq);
    }

    public RC2AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params)
        throws AlgorithmIdentifierException
    {
        super(oid, params);
        decode();
    }

    public RC2AlgorithmIdentifier(InputStream in) throws IOException
    {
        super(in);
        try {
            decode();
        }
        catch (AlgorithmIdentifierException e) {
            // Only the message is carried over into the IOException.
            throw new IOException(e.getMessage());
        }
    }

    private void decode() throws AlgorithmIdentifierException
    {
        ASN1Object params = getParameters();
        // With no parameters, iv stays null and the key length is left unchanged.
        if (params == null)
            return;
        // A two-element SEQUENCE that starts with an INTEGER is the versioned form, and its second
        // element is checked as the IV below. Any other shape must be a bare OCTET STRING.
        if (params instanceof ASN1Sequence && ((ASN1Sequence)params).size() == 2 &&
            ((ASN1Sequence)params).elementAt(0) instanceof ASN1Integer) {
            int version = ((ASN1Integer)((ASN1Sequence)params).elementAt(0)).getValue().intValue();
            params = ((ASN1Sequence)params).elementAt(1);
            effectiveKeyBits = version;
            // A version below 256 is turned back into a length by searching VERSIONS. The loop
            // does not stop early, so the last matching index wins, and a version with no match is
            // kept as the length.
            if (version < 256)
                for (int i = 0; i < 256; i++)
                    if ((VERSIONS[i] & 0xff) == version)
                        effectiveKeyBits = i;
        }
        // This is also reached by a versioned SEQUENCE whose second element is not an OCTET
        // STRING.
        if (!(params instanceof ASN1OctetString))
            throw new AlgorithmIdentifierException("Malformed RC2 parameters");
        iv = ((ASN1OctetString)params).getValue();
    }

    public byte[] getIV()
    {
        // The held array itself is returned, without a copy.
        return iv;
    }

    public int getEffectiveKeyLength()
    {
        return effectiveKeyBits;
    }
}
