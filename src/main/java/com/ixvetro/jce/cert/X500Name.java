/*
 * Decodes an X.500 distinguished name, a SEQUENCE of relative distinguished names, into a list of
 * X500RDN objects while keeping the decoded sequence for output, length and equality. getName and
 * toString derive strings from that list on first use and cache them. toString writes the
 * components in reverse of their encoded order. Equality compares encodings, while hashCode uses
 * the string form.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

public class X500Name implements Principal, ASN1Object
{
    private Vector rdnSequence = new Vector();
    private ASN1Sequence contents;
    /**
     * -1 marks the hash as not yet computed; a string whose hash is -1 is simply recomputed on
     * each call.
     */
    private int hash = -1;
    private String name;
    private String stringContents;

    private static final ASN1ObjectID at_commonName = new ASN1ObjectID(ASN1Utils.attrTypeID, 3);

    public X500Name(InputStream inStream) throws IOException
    {
        input(inStream);
    }

    public X500RDN componentAt(int i)
    {
        return (X500RDN)rdnSequence.elementAt(i);
    }

    /**
     * Each element of the outer sequence is encoded again and parsed as an X500RDN, and the
     * results are kept in encoded order.
     */
    public void input(InputStream inStream) throws IOException
    {
        contents = new ASN1Sequence(inStream);
        int size = contents.size();
        X500RDN rdnComponent = null;
        for (int count = 0; count < size; count++)
        {
            rdnComponent = new X500RDN(Utils.toStream(contents.elementAt(count)));
            rdnSequence.addElement(rdnComponent);
        }
    }

    public void output(OutputStream outStream) throws IOException
    {
        contents.output(outStream);
    }

    public int length()
    {
        return contents.length();
    }

    /**
     * Scans every attribute of every RDN, and the last common-name value found that is a string
     * becomes the name. The name is cached only when found, so a name with no such value is
     * scanned again and gives null each time.
     */
    public String getName()
    {
        if (name == null)
        {
            int size = rdnSequence.size();
            for (int count = 0; count < size; count++)
            {
                X500RDN rdnComponent = componentAt(count);
                for (Enumeration e = rdnComponent.types(); e.hasMoreElements(); )
                {
                    ASN1ObjectID attrType = (ASN1ObjectID)e.nextElement();
                    ASN1Object value = rdnComponent.getValue(attrType);
                    if (value instanceof ASN1String)
                    {
                        ASN1String stringValue = (ASN1String)value;
                        if (attrType.equals(X500RDN.id_at_commonName)) name = stringValue.getValue();
                    }
                }
            }
        }
        return name;
    }

    public String toString()
    {
        if (stringContents == null)
        {
            StringBuffer sb = new StringBuffer();
            // Walks from the last RDN to the first, so RDNs encoded as C=US, O=Example, CN=Test
            // print as "CN=Test,O=Example,C=US".
            for (int count = rdnSequence.size() - 1; count >= 0; count--)
            {
                X500RDN rdnComponent = componentAt(count);
                sb.append(rdnComponent.toString());
                sb.append(',');
            }
            // Drops the trailing comma; a name with no RDNs becomes the empty string.
            if (sb.length() > 0) sb.setLength(sb.length() - 1);
            stringContents = sb.toString();
        }
        return stringContents;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        X500Name other = (X500Name)obj;
        // Compares full encodings, so names that differ only in the case or spacing of a
        // PrintableString are unequal here even though X500RDN.equals would match their
        // components.
        if (!Utils.areEqual(Utils.toBytes(other), Utils.toBytes(this))) return false;
        return true;
    }

    public int hashCode()
    {
        if (hash == -1) hash = toString().hashCode();
        return hash;
    }
}
