/*
 * Assembles a DER-encoded ContentInfo that wraps a CMS SignedData. setExternalDigest must be
 * called first, with the signature value made elsewhere. getEncodedData then takes the
 * certificates in list order, builds the single SignerInfo from the first of them, and encodes the
 * whole.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.joda.time.DateTime;

/**
 * Builds the detached CMS SignedData of a PDF signature: the certificates, and one signer (the first certificate)
 * whose signature value is made outside and handed in. Only a path past the hidden attribute identifiers of
 * PdfSignatureWriter.buildSignedAttributes reaches it, so it is the plainest form: no signed attributes.
 */
public class CmsSignedDataBuilder {

    private final List<X509CertificateObject> certificates;
    private final PdfContentDigestMethod digestMethod;
    /**
     * Holds the signature value; null until setExternalDigest is called.
     */
    private byte[] externalDigest;

    public CmsSignedDataBuilder(List<X509CertificateObject> certificates, PdfContentDigestMethod digestMethod) {
        this.certificates = certificates;
        this.digestMethod = digestMethod;
    }

    public void setExternalDigest(byte[] externalDigest) {
        this.externalDigest = externalDigest;
    }

    public byte[] getEncodedData(byte[] digest, DateTime signingTime) throws IOException, CertificateEncodingException {
        // The algorithm identifier is written with null parameters, the usual form for the SHA
        // family.
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(digestOid(digestMethod), DERNull.INSTANCE);

        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (X509CertificateObject cert : certificates)
            certs.add(ASN1Object.fromByteArray(cert.getEncoded()));
        // An empty certificate list fails here with IndexOutOfBoundsException.
        TBSCertificateStructure signer = TBSCertificateStructure.getInstance(ASN1Object.fromByteArray(certificates.get(0).getTBSCertificate()));

        // The signer is named by issuer and serial number. Its signature algorithm is the
        // algorithm of the certificate's public key, and the two nulls leave out signed and
        // unsigned attributes.
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(signer.getIssuer(), signer.getSerialNumber())),
                digestAlgorithm, null, signer.getSubjectPublicKeyInfo().getAlgorithmId(), new DEROctetString(externalDigest), null);
        // The encapsulated content is typed as data but carries no content, which makes the
        // signature detached; no CRLs are included.
        SignedData signedData = new SignedData(new DERSet(digestAlgorithm), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(certs), null, new DERSet(signerInfo));
        // Wraps the SignedData in the outer ContentInfo and encodes the result in DER.
        return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encodable.DER);
    }

    /**
     * Maps the method to its object identifier; any method other than SHA1, SHA384 and SHA512 gets
     * SHA-256.
     */
    private static ASN1ObjectIdentifier digestOid(PdfContentDigestMethod method) {
        switch (method) {
            case SHA1:
                return OIWObjectIdentifiers.idSHA1;
            case SHA384:
                return NISTObjectIdentifiers.id_sha384;
            case SHA512:
                return NISTObjectIdentifiers.id_sha512;
            default:
                return NISTObjectIdentifiers.id_sha256;
        }
    }
}
