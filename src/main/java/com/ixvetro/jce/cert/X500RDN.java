/*
 * Decodes one relative distinguished name, a SET of AttributeTypeAndValue, into a table keyed by
 * attribute OID, and keeps the decoded set for output and length. It renders itself as type=value
 * pairs joined by '+', using short names for the seven types it knows and escaping string values.
 * Two RDNs are compared attribute by attribute, with PrintableString values matched loosely.
 * escapeValue and unescapeValue are package-level helpers for the string form.
 */
package com.ixvetro.jce.cert;

import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Set;
import com.ixvetro.ASN1.ASN1SetInputStream;
import com.ixvetro.ASN1.ASN1String;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class X500RDN implements ASN1Object
{
    public static final ASN1ObjectID id_at_commonName = new ASN1ObjectID(ASN1Utils.attrTypeID, 3);
    public static final ASN1ObjectID id_at_localityName = new ASN1ObjectID(ASN1Utils.attrTypeID, 7);
    public static final ASN1ObjectID id_at_stateOrProvinceName = new ASN1ObjectID(ASN1Utils.attrTypeID, 8);
    public static final ASN1ObjectID id_at_organizationName = new ASN1ObjectID(ASN1Utils.attrTypeID, 10);
    public static final ASN1ObjectID id_at_organizationalUnitName = new ASN1ObjectID(ASN1Utils.attrTypeID, 11);
    public static final ASN1ObjectID id_at_countryName = new ASN1ObjectID(ASN1Utils.attrTypeID, 6);
    public static final ASN1ObjectID emailAddress = new ASN1ObjectID(ASN1Utils.pkcsID, 9, 1);

    private ASN1Set contents = null;
    /**
     * Keyed by attribute OID, so a later attribute with the same type in one set replaces the
     * earlier one.
     */
    private Hashtable attrSet;

    public X500RDN(InputStream inStream) throws IOException
    {
        input(inStream);
    }

    public Enumeration types()
    {
        return attrSet.keys();
    }

    public ASN1Object getValue(ASN1ObjectID attrType)
    {
        AttributeTypeAndValue attr = (AttributeTypeAndValue)attrSet.get(attrType);
        return (attr != null) ? attr.getValue() : null;
    }

    public int hashCode()
    {
        // Only the attribute types are hashed, since equals matches some values loosely.
        return attrSet.keySet().hashCode();
    }

    /**
     * Trims both ends and turns each run of whitespace into a single space; for example, "  a \t b
     * " trims to "a \t b", keeps the space after 'a', skips the tab and the following space, and
     * gives "a b".
     */
    private static String fixWhitespace(String value)
    {
        String str = value.trim();
        int len = str.length();

        if (len == 0) return str;

        StringBuffer sb = new StringBuffer();
        sb.append(str.charAt(0));
        for (int count = 1; count < len; count++)
        {
            char c = str.charAt(count);

            if (Character.isWhitespace(c))
            {
                if (!Character.isWhitespace(str.charAt(count - 1))) sb.append(' ');
            }
            else
            {
               sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Requires equal attribute counts, then walks both tables' values in step and pairs the n-th
     * attribute of each; every pair must agree on type, on value class and then on value.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        X500RDN other = (X500RDN)obj;
        if (attrSet.size() != other.attrSet.size()) return false;
        Enumeration e = attrSet.elements();
        Enumeration otherEnum = other.attrSet.elements();
        while (e.hasMoreElements() && otherEnum.hasMoreElements())
        {
            AttributeTypeAndValue attr = (AttributeTypeAndValue)e.nextElement();
            AttributeTypeAndValue otherAttr = (AttributeTypeAndValue)otherEnum.nextElement();
            if (!attr.getType().equals(otherAttr.getType())) return false;
            // Values of different ASN.1 classes never match, even when their text is the same.
            if (attr.getValue().getClass() != otherAttr.getValue().getClass()) return false;


            if (attr.getValue() instanceof ASN1String)
            {
                ASN1String stringVal = (ASN1String)attr.getValue();
                ASN1String otherStringVal = (ASN1String)otherAttr.getValue();
                // PrintableString (tag 19): compare case-insensitively with normalized whitespace
                if (stringVal.getTag() == 19 &&
                    otherStringVal.getTag() == 19)
                {
                    if (!(fixWhitespace(stringVal.getValue()).equalsIgnoreCase(fixWhitespace(otherStringVal.getValue()))))
                        return false;
                }
                else
                {
                    // String types other than PrintableString must match exactly, including case
                    // and spacing.
                    if (!stringVal.getValue().equals(otherStringVal.getValue())) return false;
                }
            }
            else
            {
                // Non-string values match only when their full encodings are byte-for-byte equal.
                if (!Utils.areEqual(Utils.toBytes(attr.getValue()), Utils.toBytes(otherAttr.getValue()))) return false;
            }
        }
        return true;
    }

    /**
     * Returns null for any other type, so toString falls back to the dotted OID.
     */
    private static String getTypeName(ASN1ObjectID attrType)
    {
        if (attrType.equals(id_at_commonName))
            return "CN";
        else if (attrType.equals(id_at_localityName))
            return "L";
        else if (attrType.equals(id_at_stateOrProvinceName))
            return "ST";
        else if (attrType.equals(id_at_organizationName))
            return "O";
        else if (attrType.equals(id_at_organizationalUnitName))
            return "OU";
        else if (attrType.equals(id_at_countryName))
            return "C";
        else if (attrType.equals(emailAddress))
            return "Email";
        else
            return null;
    }

    public String toString()
    {
        return toString(false);
    }

    /**
     * Each attribute becomes name=value, for example "CN=Test"; a non-string value is written as
     * '#' followed by the hex of its full encoding. Pairs are joined by '+' in the table's
     * enumeration order.
     */
    private String toString(boolean useUTF)
    {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = attrSet.elements(); e.hasMoreElements(); )
        {
            AttributeTypeAndValue attr = (AttributeTypeAndValue)e.nextElement();
            ASN1ObjectID attrType = attr.getType();
            String typeName = getTypeName(attrType);
            sb.append(typeName != null ? typeName : attrType.toStringCompact());
            sb.append('=');
            ASN1Object value = attr.getValue();
            if (value instanceof ASN1String)
            {
                ASN1String stringValue = (ASN1String)value;
                sb.append(escapeValue(stringValue.getValue(), useUTF));
            }
            else
            {
                sb.append('#');
                sb.append(Utils.toHexString(Utils.toBytes(value)));
            }
            sb.append('+');
        }
        if (sb.length() > 0) sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Control characters, DEL, and a space at the very start or end are written as a backslash and
     * two hex digits, so " x" becomes "\20x". Specials, backslash and quote get a backslash before
     * them, so "a,b" becomes "a\,b". Characters at 128 or above are hex-escaped only when useUTF
     * is set; otherwise they pass through unchanged.
     */
    static String escapeValue(String value, boolean useUTF)
    {
        StringBuffer sb = new StringBuffer(value.length());
        int len = value.length();
        for (int count = 0; count < len; count++)
        {
            char c = value.charAt(count);
            if (useUTF && c >= 128)
            {
                // collect the run of non-ASCII characters and escape its UTF-8 bytes
                StringBuffer nonAscii = new StringBuffer();
                // Collects the run up to the end of the string or up to the next ASCII character,
                // leaving count on the run's last character so the outer loop's increment moves
                // past it.
                do
                {
                    nonAscii.append(c);
                    if (count == value.length() - 1) break;
                    if (value.charAt(count + 1) < 128) break;
                    c = value.charAt(++count);
                }
                while (true);
                // Steps through the hex two digits at a time, writing each UTF-8 byte as a
                // backslash and its two digits.
                String octetString = Utils.toHexString(Utils.toUTF8(nonAscii.toString()));
                for (int i = 0, len2 = octetString.length(); i < len2; i += 2)
                {
                    sb.append('\\');
                    sb.append(octetString.charAt(i));
                    sb.append(octetString.charAt(i + 1));
                }
            }
            else
            {
                if (c < ' ' || c == 127 || (count == 0 && c == ' ') || (count == value.length() - 1 && c == ' '))
                {
                    String hexString = Integer.toString(c, 16);
                    sb.append('\\');
                    if (c < 16) sb.append('0');
                    sb.append(hexString);
                }
                else
                {
                    if (isSpecial(c) || c == '\\' || c == '\"') sb.append('\\');
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Drops each backslash and keeps the character after it literally, so "a\,b" becomes "a,b"; a
     * lone backslash at the end is kept.
     */
    static String unescapeValue(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        int len = value.length();
        for (int count = 0; count < len; count++)
        {
            if (value.charAt(count) == '\\' && count < value.length() - 1)
                sb.append(value.charAt(++count));
            else sb.append(value.charAt(count));
        }
        return sb.toString();
    }

    private static boolean isSpecial(char c)
    {
        return c == ',' || c == '+' || c == '=' || c == '<' || c == '>' ||
                c == ';' || c == '#';
    }

    /**
     * Decodes the set, then parses members until the set's data runs out, storing each one under
     * its type OID.
     */
    public void input(InputStream inStream) throws IOException
    {
        contents = new ASN1Set(inStream);
        attrSet = new Hashtable();
        ASN1SetInputStream in = new ASN1SetInputStream(Utils.toStream(contents));
        while (in.hasMoreData())
        {
            AttributeTypeAndValue elem = new AttributeTypeAndValue(in);
            if (elem != null) attrSet.put(elem.getType(), elem);
        }
        in.terminate();
    }

    public void output(OutputStream outStream) throws IOException
    {
        contents.output(outStream);
    }

    public int length()
    {
        return contents.length();
    }
}
