/*
 * Writes a PDF signature dictionary with a reserved Contents slot and a ByteRange array, then
 * later seeks back to fill in the final ByteRange length and the real CMS signature.
 * writeProperties takes the signing time, writes the reserved slot, lets the base class write the
 * other entries and registers a deferred SignatureHashTask for this writer. completeWritingHash
 * runs once the rest of the file is written: it hashes the two byte ranges, signs them and
 * overwrites the slot. Stream offsets recorded while writing are kept in fields and read by the
 * later steps, so writePlaceholder must run before the ByteRange entry is written, and both must
 * run before completeWritingHash.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.jce.provider.X509CertParser;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.x509.util.StreamParsingException;
import org.joda.time.DateTime;

@AtalaInternal
public class PdfSignatureWriter extends SignatureDictionary {

    /**
     * Offset of the first byte after the '<' that opens the Contents value; completeWritingHash
     * overwrites the slot starting here.
     */
    long contentsStart;
    long contentsLength;
    /**
     * Offset just past the slot text, where '>' is printed, so contentsEnd + 1 is where the second
     * hashed range starts.
     */
    long contentsEnd;
    /**
     * Offset where the last ByteRange number is printed once the file length is known.
     */
    long byteRangeValuesPosition;
    /**
     * Encoded length of a dummy signature plus 8 bytes of slack; a real signature longer than this
     * is rejected.
     */
    int contentsPlaceholderSize;
    BaseSignature signature;    
    /**
     * Offset of the '<'; it is also the length of the first hashed range, which starts at 0.
     */
    long byteRangeStart;
    long afterContentsPosition;
    /**
     * Must be the same value when the slot is sized and when the real signature is made, because
     * computeSignature embeds it in both the signed attributes and the CMS output.
     */
    DateTime signingTime;
	private static final String[] strings;

    // the strings are stored XOR-encoded and decoded once at class load
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    /**
     * XORs each character with one of five keys chosen by its index mod 5 (index 7 uses the key
     * for case 2) and interns the result.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * The signing time set here is only a default; writeProperties replaces it with the document
     * writer's time.
     */
    public PdfSignatureWriter(BaseSignature signature) {
        this.signature = signature;
        this.signingTime = DateTime.now();
    }
    
    @Override
    protected void writeProperties(final ObjectReference parentRef, final PdfDocumentWriter documentWriter) throws IOException {

        // The M entry and the signed attributes both use this time, so the dictionary's date
        // matches the signed one.
        signingTime = documentWriter.getSigningTime();
        setM(signingTime);
        // Must come before super.writeProperties, because the ByteRange entry written there prints
        // byteRangeStart and contentsEnd, which this call sets.
        writePlaceholder(parentRef, documentWriter);
        super.writeProperties(parentRef, documentWriter);
        documentWriter.getCloneServices().registerDeferredTask(new DeferredTask<>(new SignatureHashTask(this), documentWriter));
    }

    private void writePlaceholder(final ObjectReference parentRef, final PdfDocumentWriter documentWriter) throws IOException {
        // The finally block turns encryption back on even when signing the dummy data throws.
        try
        {
            // encryption is turned off while the signature placeholder is written
            documentWriter.suspendEncryption();

            // Writes the entry's key; the reserved value follows on the same stream.
            ObjectSerializer.writeName(strings[1], parentRef, documentWriter);

            // Besides the size of the signature data, we also have to account for the seperators and openers to the Contents
            // and then there's the white space after the Contents, taken as 8 bytes.
            byte[] placeholder = new byte[1024];
            // Signs a zero-filled 1024-byte buffer only to learn how long an encoded signature is
            // with the current certificates and digest method.
            byte[] signature = computeSignature(placeholder, new ByteArrayImageInputStream(placeholder));
            // For example, a 3000-byte dummy encoding reserves 3008 bytes.
            contentsPlaceholderSize = signature.length + 8;

            // create the place holder that we'll fill in later
            byte[] signaturePlaceholder = new byte[contentsPlaceholderSize];

            // The writer buffers output, so it is flushed before each position read; otherwise the
            // base stream offset would lag behind what was printed.
            documentWriter.getWriter().flush();
            byteRangeStart = documentWriter.getWriter().getBaseStream().getStreamPosition();

            documentWriter.getWriter().print('<');
            documentWriter.getWriter().flush();
            contentsStart = documentWriter.getWriter().getBaseStream().getStreamPosition();

            // The reserved bytes are rendered the same way as the real signature will be, so the
            // real text fits inside this span. A shorter real signature leaves the tail of the
            // reserved text in place.
            String placeholderString = RawBytes.toPdfString(signaturePlaceholder, false);

            documentWriter.getWriter().print(placeholderString);
            documentWriter.getWriter().flush();
            contentsEnd = documentWriter.getWriter().getBaseStream().getStreamPosition();
            contentsLength = contentsEnd - contentsStart;
            documentWriter.getWriter().print('>');
            documentWriter.getWriter().flush();
            // Equals contentsEnd + 1 because '>' is a single byte; for example, '<' at 1000 and
            // 4000 bytes of slot text give contentsStart 1001, contentsEnd 5001 and
            // afterContentsPosition 5002.
            afterContentsPosition = documentWriter.getWriter().getBaseStream().getStreamPosition();
            documentWriter.getWriter().println();

        }
        finally
        {
            documentWriter.resumeEncryption();
        }
    }

    @Override
    protected boolean isPropertyCustomStreamed(String name, ObjectWriteOptions context) {
        if(strings[0].equals(name))
            return true;

        return super.isPropertyCustomStreamed(name, context);
    }

    @Override
    protected boolean writeCustomProperty(final String propertyName, final Object propertyValue, ObjectWriteOptions context, final HashMap<String, PdfSerializable> written, final ObjectReference parentRef, final PdfDocumentWriter documentWriter) throws IOException {
        // Returning true tells the caller this property is handled, so nothing is written for it
        // here.
        if(strings[7].equals(propertyName))
            return true;

        if(strings[4].equals(propertyName))
        {
            ObjectSerializer.writeName(strings[8], parentRef, documentWriter);

            // the last value is written later, once the end of the file is known
            documentWriter.getWriter().print(strings[6] + byteRangeStart + " " + (contentsEnd + 1) + " ");
            documentWriter.getWriter().flush();
            // The text printed next is later overwritten from this offset by the final length, so
            // it must span at least as many bytes as that number's digits.
            byteRangeValuesPosition = documentWriter.getWriter().getBaseStream().getStreamPosition();
            documentWriter.getWriter().println(strings[5]);

            return true;
        }

        return super.writeCustomProperty(propertyName, propertyValue, context, written, parentRef, documentWriter);
    }

    /**
     * Must be called after all other file content is written. It patches the last ByteRange value,
     * hashes and signs the two ranges, writes the signature into the slot, and leaves the stream
     * at the file end.
     */
    public void completeWritingHash(final PdfDocumentWriter documentWriter) throws IOException {
        documentWriter.getWriter().flush();
        long fileEndPosition = documentWriter.getWriter().getBaseStream().getStreamPosition();
        // For example, a file end at 9000 with afterContentsPosition 5002 gives a final range
        // length of 3998.
        long afterContentsLength = fileEndPosition - afterContentsPosition;
        try
        {

            // seek all the way back to the ByteRange array
            documentWriter.getWriter().getBaseStream().seek(byteRangeValuesPosition);
            // This is patched before hashing because the ByteRange text lies inside one of the
            // hashed ranges.
            documentWriter.getWriter().print(afterContentsLength);   // the last value is the length of the end segment
            documentWriter.getWriter().flush();

            // Hashes bytes 0 to byteRangeStart and from contentsEnd + 1 to the file end, read back
            // from the same base stream, so everything except the slot and its delimiters is
            // covered. The casts limit each offset and length to int.
            byte[]value = computeSignature(null, getContentInfoDataAsStream(new long[]{0,(int)byteRangeStart,(int)(contentsEnd + 1),(int)(afterContentsLength)}, documentWriter.getWriter().getBaseStream(),strings[15]));

            if (value.length > contentsPlaceholderSize)
                throw new PdfException(strings[14]);

            // now that we have the signature, we can update the placeholder
            documentWriter.getWriter().getBaseStream().seek (contentsStart);
            String contentsValue = RawBytes.toPdfString(value, false);
            documentWriter.getWriter().print(contentsValue);
            documentWriter.getWriter().flush();
        }
        finally {
            // Restores the file-end position so any later writing appends after the signed data,
            // even when signing throws.
            documentWriter.getWriter().getBaseStream().seek(fileEndPosition);
        }
    }

    // the array holds pairs of start offset and length
    public static ImageInputStream getContentInfoDataAsStream(final long[]byteRange, final ImageInputStream imageStream,final String s) {
        // Builds one segment per start and length pair and joins them in order; a trailing odd
        // element is ignored. For example, {0,1000,5002,3998} yields bytes 0–999 followed by bytes
        // 5002–8999.
        List<ImageInputStream> inputStreams = new ArrayList<>();
        for (int i = 0; i < byteRange.length / 2; i++) {
            long start = byteRange[2 * i];
            int length = (int) byteRange[2 * i + 1];
            inputStreams.add(new ImageInputStreamSegment(imageStream,start,length));
        }
        return new CompositeImageInputStream(inputStreams);
    }

    private byte[] computeSignature(byte[] bytes, ImageInputStream inputStream) throws IOException {

        try {
            List<X509CertificateObject> certChain = parseCertificates(signature.getCmsInformation().getCertificates());
            PdfContentDigestMethod contentDigestMethod = signature.getCmsInformation().getContentDigestMethod();
            com.ixleza.pdfdoc.internals.Digest digest = com.ixleza.pdfdoc.internals.Digests.getDigest(contentDigestMethod.getHashName());
            CmsSignedDataBuilder p7s = new CmsSignedDataBuilder(certChain, contentDigestMethod);
            byte[] documentDigest = com.ixleza.pdfdoc.internals.Digests.digest(inputStream,digest);
            DERSet attr = buildSignedAttributes(documentDigest,signingTime,null, null);

            byte[] encodedAttr = attr.getEncoded(strings[2]);
            com.ixleza.pdfdoc.internals.PdfSigner signer = new com.ixleza.pdfdoc.internals.PdfSigner(signature.getCmsInformation().getSignerPrivateKey(),contentDigestMethod);
            // This local byte array shadows the signature field for the rest of the method.
            byte[] signature = signer.sign(encodedAttr);
            p7s.setExternalDigest(signature);
            return p7s.getEncodedData(documentDigest,signingTime);
        } catch (Exception ex) {
            throw new PdfException(strings[3] + ex.getMessage());
        }
    }

    /**
     * Re-parses each certificate from its encoded form into a BouncyCastle certificate object. A
     * certificate whose encoding throws is skipped, so the list can be shorter than the input.
     */
    private static List<X509CertificateObject> parseCertificates(List<X509Certificate> certs) throws StreamParsingException {
        List<X509CertificateObject> outCerts = new ArrayList<X509CertificateObject>();
        for (X509Certificate x509Certificate : certs) {
            X509CertParser parser = new X509CertParser();
            try {
                parser.engineInit(new ByteArrayInputStream(x509Certificate.getEncoded()));
                X509CertificateObject cert = (X509CertificateObject) parser.engineRead();
                outCerts.add(cert);
            } catch (CertificateEncodingException e) {
            }
        }
        return outCerts;
    }

    /**
     * Returns a set of attributes, each a sequence of an object identifier and a set holding its
     * value. Three attributes are always present; a fourth is added only when OCSP bytes or at
     * least one certificate is supplied. computeSignature passes null for both, so it gets only
     * the three.
     */
    private static DERSet buildSignedAttributes(byte[] digest, DateTime signingTime, byte[] ocspBytes, Collection<byte[]> trustedCerts) {
        ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
        
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERObjectIdentifier(strings[12]));
        v.add(new DERSet(new DERObjectIdentifier(strings[11])));
        signedAttrs.add(new DERSequence(v));
                
        // attribute holding the signing time
        v = new ASN1EncodableVector();
        v.add(new DERObjectIdentifier(strings[13]));
        v.add(new DERSet(new DERUTCTime(signingTime.toDate())));
        signedAttrs.add(new DERSequence(v));
        
        // attribute holding the document digest
        v = new ASN1EncodableVector();
        v.add(new DERObjectIdentifier(strings[9]));
        v.add(new DERSet(new DEROctetString(digest)));
        signedAttrs.add(new DERSequence(v));
    
        // optional attribute with certificates and an OCSP response
        boolean haveCerts = false;
        // haveCerts becomes true only if at least one entry is non-null; a null, empty or all-null
        // collection adds no certificate part.
        if (trustedCerts != null) {
            for (byte[] c: trustedCerts) {
                if (c != null) {
                    haveCerts = true;
                    break;
                }
            }
        }
        
        if (ocspBytes != null || haveCerts) {
            v = new ASN1EncodableVector();
            v.add(new DERObjectIdentifier(strings[10]));
            
            ASN1EncodableVector dssVec = new ASN1EncodableVector();

            if (haveCerts) {
                ASN1EncodableVector certs = new ASN1EncodableVector();
                for (byte[] c : trustedCerts) {
                    if (c == null)
                        continue;
                    ASN1InputStream in = new ASN1InputStream(c);
                    try {
                        // An entry that fails to parse is dropped, so the tagged certificate
                        // sequence may end up shorter or empty.
                        certs.add(in.readObject());
                    } catch (IOException ex) {
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
                dssVec.add(new DERTaggedObject(true, 0, new DERSequence(certs)));
            }

            // Wraps the OCSP bytes as a sequence of an enumerated status and an explicitly tagged
            // [0] sequence of the basic-response identifier and the bytes; the result is tagged
            // [1] after the optional [0] certificate part.
            if (ocspBytes != null) {
                DEROctetString content = new DEROctetString(ocspBytes);
                ASN1EncodableVector ocspVec = new ASN1EncodableVector();
                ASN1EncodableVector ocspBasicVec = new ASN1EncodableVector();
                ocspBasicVec.add(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
                ocspBasicVec.add(content);
                DEREnumerated statusASN1 = new DEREnumerated(0);
                ASN1EncodableVector v2 = new ASN1EncodableVector();
                v2.add(statusASN1);
                v2.add(new DERTaggedObject(true, 0, new DERSequence(ocspBasicVec)));
                ocspVec.add(new DERSequence(v2));
                dssVec.add(new DERTaggedObject(true, 1, new DERSequence(ocspVec)));
            }
            
            v.add(new DERSet(new DERSequence(dssVec)));
            signedAttrs.add(new DERSequence(v));
        }
        return new DERSet(signedAttrs);
    }

    /**
     * Package-visible access to the same builder for callers that supply OCSP bytes or
     * certificates.
     */
    static  DERSet buildAttributes(byte[] digest, DateTime signingTime, byte[] ocspBytes, Collection<byte[]> trustedCerts) {
        return buildSignedAttributes(digest,signingTime,ocspBytes,trustedCerts);
    }

}
