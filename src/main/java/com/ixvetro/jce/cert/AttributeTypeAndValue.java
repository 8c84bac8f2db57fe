/*
 * Represents one attribute as an ASN.1 SEQUENCE holding an object identifier followed by a value
 * of any ASN.1 type. An object built from a type and value assembles that sequence lazily, on the
 * first output or length call. An object parsed from a stream keeps the sequence it decoded and
 * writes that same sequence back out.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributeTypeAndValue implements ASN1Object
{
    private ASN1Sequence contents;
    private ASN1ObjectID type = null;
    private ASN1Object value = null;

    public AttributeTypeAndValue(ASN1ObjectID type, ASN1Object value)
    {
        this.type = type;
        this.value = value;
    }

    public AttributeTypeAndValue(InputStream inStream) throws IOException
    {
        input(inStream);
    }

    public ASN1ObjectID getType() { return type; }
    public ASN1Object getValue() { return value; }

    public void input(InputStream inStream) throws IOException
    {
        // Keeping the decoded sequence lets output and length reuse it rather than rebuild it from
        // type and value.
        contents = new ASN1Sequence(inStream);
        ASN1SequenceInputStream in = new ASN1SequenceInputStream(Utils.toStream(contents));
        type = new ASN1ObjectID(in);
        value = ASN1Utils.inputASN1Object(in);
        in.terminate();
    }

    public void output(OutputStream outStream) throws IOException
    {
        toASN1Sequence().output(outStream);
    }

    public int length()
    {
        return toASN1Sequence().length();
    }

    private ASN1Sequence toASN1Sequence()
    {
        // Only the type-and-value constructor leaves contents null, so its first output or length
        // call builds and caches the sequence and later calls return the cached one.
        if (contents == null)
        {
            ASN1Sequence sequence = new ASN1Sequence();
            sequence.addElement(type);
            sequence.addElement(value);
            contents = sequence;
        }
        return contents;
    }
}
