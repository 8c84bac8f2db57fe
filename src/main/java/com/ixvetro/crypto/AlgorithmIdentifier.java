/*
 * Pairs an OID with optional parameters and converts them to and from a DER SEQUENCE. Output and
 * length both rebuild the sequence on each call, so they always describe the same bytes. Equality
 * compares the encodings, and the hash covers only the OID, which stays consistent because equal
 * encodings have equal OIDs.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * The parameters are null when absent.
 */
public class AlgorithmIdentifier implements ASN1Object
{
    private ASN1ObjectID oid;
    private ASN1Object parameters;

    /**
     * The parameters stay null, so output writes a one-element SEQUENCE.
     */
    public AlgorithmIdentifier(ASN1ObjectID oid)
    {
        this.oid = oid;
    }

    public AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object parameters)
    {
        this.oid = oid;
        this.parameters = parameters;
    }

    /**
     * If input throws, the exception propagates and no object is created.
     */
    public AlgorithmIdentifier(InputStream in) throws IOException
    {
        input(in);
    }

    public ASN1ObjectID getOID()
    {
        return oid;
    }

    public ASN1Object getParameters()
    {
        return parameters;
    }

    /**
     * Lets subclasses replace the parameters once they have decoded or built them.
     */
    protected void setParameters(ASN1Object parameters)
    {
        this.parameters = parameters;
    }

    public void input(InputStream in) throws IOException
    {
        ASN1Sequence seq = new ASN1Sequence(in);
        // An empty sequence, or one that does not start with an OID, is rejected. Elements after
        // the second are ignored.
        if (seq.size() < 1 || !(seq.elementAt(0) instanceof ASN1ObjectID))
            throw new IOException("Malformed AlgorithmIdentifier");
        oid = (ASN1ObjectID)seq.elementAt(0);
        // A SEQUENCE with an OID and a NULL yields an ASN1Null here, not null, so on output it
        // encodes back to the same two elements.
        parameters = seq.size() > 1 ? seq.elementAt(1) : null;
    }

    private ASN1Sequence toASN1Sequence()
    {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(oid);
        if (parameters != null)
            seq.addElement(parameters);
        return seq;
    }

    public void output(OutputStream out) throws IOException
    {
        toASN1Sequence().output(out);
    }

    public int length()
    {
        return toASN1Sequence().length();
    }

    public boolean equals(Object o)
    {
        // Parameters take part in the comparison. The same OID with absent parameters and with
        // NULL parameters gives unequal identifiers.
        return o instanceof AlgorithmIdentifier &&
            Utils.areEqual(Utils.toBytes(this), Utils.toBytes((AlgorithmIdentifier)o));
    }

    public int hashCode()
    {
        return oid.hashCode();
    }

    public String toString()
    {
        return oid.toString();
    }

    /**
     * Reads the parameters given as DER bytes, for subclasses that are handed an encoding.
     */
    static ASN1Object parse(byte[] der, int offset) throws AlgorithmIdentifierException
    {
        try {
            // The copy holds the bytes from offset to the end of the array. An offset past
            // der.length makes the array size negative, and that runtime exception is not caught
            // here.
            byte[] b = new byte[der.length - offset];
            System.arraycopy(der, offset, b, 0, b.length);
            return ASN1Utils.inputASN1Object(b);
        }
        catch (IOException e) {
            // Decoding failures come back as the checked AlgorithmIdentifierException, with the
            // message kept.
            throw new AlgorithmIdentifierException("Malformed parameters: " + e.getMessage());
        }
    }
}
