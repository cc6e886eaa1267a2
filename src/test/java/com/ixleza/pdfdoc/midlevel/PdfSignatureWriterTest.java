/*
 * Signs a one-page document in memory: a self-signed RSA certificate feeds a PdfSignatureWriter,
 * which is set as the document's DocMDP permission. Writing through PdfDocumentWriter is then
 * expected to fail with a PdfException. After the failure, the test checks the signature's M time,
 * its placeholder size, and how far the output got, reading the flushed bytes as ISO-8859-1.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.BaseSignature;
import com.ixleza.pdfdoc.digitalsignatures.CmsInformation;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;

class PdfSignatureWriterTest {
    /**
     * Generates a 1024-bit RSA key pair and a certificate whose issuer equals its subject, serial
     * 1, valid from one minute ago to one day ahead (86400000 ms), signed with SHA256withRSA. The
     * writer gets a one-certificate chain, SHA-256 as the content digest and the private key.
     */
    static PdfSignatureWriter selfSigned() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=Try Signer");
        cg.setSerialNumber(BigInteger.ONE);
        cg.setIssuerDN(name);
        cg.setSubjectDN(name);
        cg.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 86400000));
        cg.setPublicKey(kp.getPublic());
        cg.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate cert = cg.generate(kp.getPrivate());
        return new PdfSignatureWriter(new BaseSignature(new CmsInformation(List.of(cert), PdfContentDigestMethod.SHA256, kp.getPrivate())));
    }

    /** M8/D26, issue 21: a document whose DocMDP is a PdfSignatureWriter, written through PdfDocumentWriter */
    @Test
    void signingStopsAtTheHiddenAttributeIdentifier() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PdfDocumentWriter w = new PdfDocumentWriter(new MemoryCacheImageOutputStream(bytes));
        DateTime time = new DateTime(2026, 12, 15, 1, 2, 3);
        // The writer's signing time is fixed so that it can be compared with the signature's M
        // value afterwards.
        w.setSigningTime(time);
        Document doc = new Document();
        doc.setPages(new PageTree());
        doc.getPages().add(new PdfPage());
        doc.setPerms(new DocumentPermissions());
        PdfSignatureWriter sig = selfSigned();
        // DocMDP takes the signature writer, so the document writer has to sign while it writes.
        doc.getPerms().setDocMDP(sig);
        // the placeholder's size is found by signing a dummy range (PdfSignatureWriter.java:114); the digest runs,
        // then buildSignedAttributes builds new DERObjectIdentifier("") from a hidden string (PdfSignatureWriter.java:251)
        PdfException e = assertThrows(PdfException.class, () -> w.writeDocument(doc, true));
        assertEquals("string  not an OID", e.getMessage());
        // M has been copied from the writer's signing time even though signing failed.
        assertEquals(time, sig.getM());
        // The placeholder size is still zero after the failure.
        assertEquals(0, sig.contentsPlaceholderSize);
        // Flushes what reached the cache before the exception, so that the partial file can be
        // inspected.
        w.getWriter().getBaseStream().flush();
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("/DocMDP  R"));
        // the signature object ends after its first key, a hidden name (strings[1]): no placeholder, no byte range
        assertTrue(text.endsWith("obj<<   / "), text);
    }
}
