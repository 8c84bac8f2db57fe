/*
 * Builds JCA certificate and CRL objects from a stream holding DER, PEM text (certificate methods
 * only) or a PKCS#7 SignedData. Certificate input first goes through checkAndDecodeStream, which
 * peeks at the first byte and either replays it in front of the DER stream or decodes every PEM
 * block into one byte array. The collection methods then read the outer header and one more byte
 * and push those bytes back in front of the stream. That inner tag chooses between direct
 * X509Impl/CRLImpl parsing and walking the SignedData fields with nested ASN.1 readers.
 * IOExceptions are rethrown as CertificateException or CRLException carrying the message text.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1ConstructedInputStream;
import com.ixvetro.ASN1.ASN1Header;
import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;
import com.ixvetro.ASN1.ASN1SetInputStream;
import com.ixvetro.ASN1.ASN1Utils;
import com.ixvetro.jce.cert.CRLImpl;
import com.ixvetro.jce.cert.X509Impl;
import com.ixvetro.utils.UnsyncByteArrayOutputStream;
import com.ixvetro.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Base64;
import java.util.Collection;
import java.util.Vector;

/**
   <p>
   CertificateFactorySpi implementation providing support for X.509 certificates and CRLs
   </p>
*/
public class IxvetroX509CertificateFactorySpi extends CertificateFactorySpi {

    /**
     * Content type that input whose first inner element is not a SEQUENCE must carry; any other
     * type is rejected with an exception.
     */
    private static final ASN1ObjectID signedDataOID = new ASN1ObjectID(ASN1Utils.pkcsID,7,2);

    public Certificate engineGenerateCertificate(InputStream inStream) throws CertificateException
    {
        try {
            // Accepts DER or PEM because the stream is normalised first; X509Impl then reads the
            // certificate from the resulting stream.
            return new X509Impl(checkAndDecodeStream(inStream));
        }
        catch(IOException x) {
            throw new CertificateException(x.toString());
        }
    }

    public Collection engineGenerateCertificates(InputStream inStream) throws CertificateException
    {
        try {
            Vector result = new Vector();
            inStream = checkAndDecodeStream(inStream);
            // The header is the outer element's tag and length, and the byte after it is the tag
            // of its first child, so a certificate (SEQUENCE inside) can be told from a
            // ContentInfo (object identifier inside).
            ASN1Header header = new ASN1Header(inStream);
            int ch = Utils.inputByte(inStream) & 0xff;
            int tag = ch & 0x1f;
            UnsyncByteArrayOutputStream bos = new UnsyncByteArrayOutputStream(header.length()+1);
            header.output(bos);
            bos.write(ch);
            // Puts the consumed header and tag byte back in front of the rest, so each parser
            // below sees the element from its first byte.
            SequenceInputStream sis = new SequenceInputStream(new ByteArrayInputStream(bos.toByteArray()), inStream);
            // SEQUENCE tag: DER certificates one after another (a PEM file may hold several),
            // otherwise a PKCS#7 SignedData
            if (tag == 16) {
                // At least one certificate is always parsed, and the loop continues while the
                // source still reports available bytes, so concatenated DER certificates such as
                // several decoded PEM blocks each give one element.
                do
                    result.addElement(new X509Impl(sis));
                while (inStream.available() > 0);
                return result;
            }
            else {
                ASN1SequenceInputStream seq = new ASN1SequenceInputStream(sis);
                ASN1ObjectID contentType = new ASN1ObjectID(seq);
                if (!contentType.equals(signedDataOID))
                    throw new CertificateException("Invalid content type:" +
                                                   contentType+". Only SignedData content type supported");
                // If the content is absent, or the certificates field is absent, the result stays
                // empty.
                if (seq.hasMoreData()) {
                    // Opens the explicit [0] wrapper that holds the SignedData sequence.
                    ASN1ConstructedInputStream content = new ASN1ConstructedInputStream(seq,0);
                    ASN1SequenceInputStream signedData = new ASN1SequenceInputStream(content);
                    ASN1Integer version = new ASN1Integer(signedData);
                    if (!version.equals(1) && !version.equals(3))
                        throw new IOException("Expected Version 1 or 3 But Got "+version.getValue());
                    // The digestAlgorithms set and the encapsulated contentInfo are read only to
                    // move past them; neither value is used.
                    ASN1SetInputStream digestAlgorithms = new ASN1SetInputStream(signedData);
                    digestAlgorithms.terminate(true);
                    ASN1Sequence contentInfo = new ASN1Sequence(signedData);
                    // The optional certificates field arrives as implicit [0], and retagging it as
                    // SET (17) lets the set reader parse it.
                    if (signedData.getCurrentTag() == 0) {
                        signedData.setCurrentTag(17);
                        ASN1SetInputStream certificates = new ASN1SetInputStream(signedData);
                        while (certificates.hasMoreData()) {
                            result.addElement(new X509Impl(certificates));
                        }
                        certificates.terminate();
                    }
                    // Readers are terminated innermost first, in reverse of the order they were
                    // opened.
                    signedData.terminate(true);
                    content.terminate(true);
                }
                seq.terminate(true);
                return result;
            }
        }
        catch(IOException x) {
            throw new CertificateException(x.toString());
        }
    }

    public CRL engineGenerateCRL(InputStream inStream) throws CRLException
    {
        try {
            // Unlike the certificate methods, there is no PEM check here, so the stream must
            // already hold DER.
            return new CRLImpl(inStream);
        }
        catch(IOException x) {
            throw new CRLException(x.toString());
        }
    }

    public Collection engineGenerateCRLs(InputStream inStream) throws CRLException
    {
        try {
            Vector result = new Vector();
            // Same peek-and-replay as engineGenerateCertificates, but with no PEM decoding
            // beforehand.
            ASN1Header header = new ASN1Header(inStream);
            int ch = Utils.inputByte(inStream) & 0xff;
            int tag = ch & 0x1f;
            UnsyncByteArrayOutputStream bos = new UnsyncByteArrayOutputStream(header.length()+1);
            header.output(bos);
            bos.write(ch);
            SequenceInputStream sis = new SequenceInputStream(new ByteArrayInputStream(bos.toByteArray()), inStream);
            // SEQUENCE tag: a single DER CRL, otherwise a PKCS#7 SignedData
            if (tag == 16) {
                // Only one CRL is read in this branch, even if more DER follows it.
                result.addElement(new CRLImpl(sis));
                return result;
            }
            else {
                ASN1SequenceInputStream seq = new ASN1SequenceInputStream(sis);
                ASN1ObjectID contentType = new ASN1ObjectID(seq);
                if (!contentType.equals(signedDataOID))
                    throw new CRLException("Invalid content type:" +
                                                   contentType+". Only SignedData content type supported");
                if (seq.hasMoreData()) {
                    ASN1ConstructedInputStream content = new ASN1ConstructedInputStream(seq,0);
                    ASN1SequenceInputStream signedData = new ASN1SequenceInputStream(content);
                    ASN1Integer version = new ASN1Integer(signedData);
                    if (!version.equals(1) && !version.equals(3))
                        throw new IOException("Expected Version 1 or 3 But Got "+version.getValue());
                    ASN1SetInputStream digestAlgorithms = new ASN1SetInputStream(signedData);
                    digestAlgorithms.terminate(true);
                    ASN1Sequence contentInfo = new ASN1Sequence(signedData);
                    if (signedData.getCurrentTag() == 0) {
                        signedData.setCurrentTag(17);
                        // just skip past the cert set
                        ASN1SetInputStream certificates = new ASN1SetInputStream(signedData);
                        certificates.terminate(true);
                    }
                    // CRLs come as implicit [1] and are retagged as SET in the same way; because
                    // the certificates set is skipped first, the reader reaches [1] whether or not
                    // certificates were present.
                    if (signedData.getCurrentTag() == 1) {
                        signedData.setCurrentTag(17);
                        ASN1SetInputStream crls = new ASN1SetInputStream(signedData);
                        while (crls.hasMoreData()) {
                            result.addElement(new CRLImpl(crls));
                        }
                        crls.terminate();

                    }
                    signedData.terminate(true);
                    content.terminate(true);
                }
                seq.terminate(true);
                return result;
            }
        }
        catch(IOException x) {
            throw new CRLException(x.toString());
        }
    }

    // if the stream is PEM encoded it decodes it
    private static InputStream checkAndDecodeStream(InputStream inStream) throws IOException {
        // Universal class (0) with the SEQUENCE tag marks DER input; in every case the byte read
        // here is replayed in front of the stream.
        int ch = Utils.inputByte(inStream) & 0xff;
        int tagClass = ch & 0xc0;
        int tag = ch & 0x1f;
        InputStream result;
        byte[] b = new byte[1];
        b[0] = (byte) ch;
        result = new SequenceInputStream(new ByteArrayInputStream(b),inStream);
        if (!(tag == 16 && tagClass == 0)) {
            // not a DER certificate, assume base64 encoded certificates
            BufferedReader rdr = new BufferedReader(new InputStreamReader(result));
            String line;
            // Mode 0 looks for a -----BEGIN line. Mode 1 collects lines until the next one
            // starting with -----, which ends the block; each block is decoded by itself.
            int mode = 0;
            StringBuffer buf = new StringBuffer();
            Vector blocks = new Vector();
            // Lines outside a BEGIN line and the following dashed line are ignored.
            while ((line=rdr.readLine()) != null) {
                if (mode == 0) {
                    // A BEGIN line is recognised by its dashes and the word at positions 5 to 9;
                    // the label after it is not checked.
                    if (line.startsWith("-----") &&
                        line.endsWith("-----") &&
                        line.substring(5,10).equals("BEGIN"))
                        mode = 1;
                }
                else if (mode == 1) {
                    if (line.length() == 0)
                        continue;
                    if (line.startsWith("-----")) {
                        blocks.addElement(buf.toString());
                        buf.setLength(0);
                        mode = 0;
                        continue;
                    }
                    int i;
                    // Trailing whitespace is trimmed, so "MIIB  " is appended as "MIIB".
                    for (i=line.length()-1;i>=0;i--) {
                        if (!Character.isWhitespace(line.charAt(i)))
                            break;
                    }
                    buf.append(line.substring(0,i+1));
                }
            }
            // Adds the block still being collected when input ends without a closing line; after a
            // closing line this is just the cleared buffer.
            blocks.addElement(buf.toString());
            UnsyncByteArrayOutputStream res = new UnsyncByteArrayOutputStream(buf.length());
            try {
                for (int i = 0; i < blocks.size(); i++)
                    res.write(Base64.getMimeDecoder().decode((String)blocks.elementAt(i)));
            }
            catch (IllegalArgumentException e) {
                // Malformed base64 surfaces as IOException, which the certificate methods rethrow
                // as CertificateException.
                throw new IOException("Invalid base64 data: " + e.getMessage());
            }
            result =  new ByteArrayInputStream(res.toByteArray());
        }
        return result;
    }
}
