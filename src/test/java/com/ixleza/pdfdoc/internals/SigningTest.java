/*
 * Checks that the digest over a signature's two byte-range segments equals a plain SHA-256 of the
 * same bytes fed to the JDK. It also checks that signing a small payload with a fresh RSA key ends
 * in an IllegalArgumentException whose message reports a missing provider.
 */
package com.ixleza.pdfdoc.internals;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.pdfdoc.midlevel.CompositeImageInputStream;
import com.ixleza.pdfdoc.midlevel.ImageInputStreamSegment;

/** J26 / issue 21: the digest over a signature's byte range, and the signer as far as its hidden provider name lets it go */
class SigningTest {

	@Test
	void byteRangeDigestEqualsDigestOfTheSameBytes() throws Exception {
		// Each byte is i * 7 cut to 8 bits, so content depends on position and a segment read from
		// the wrong offset would change the digest.
		byte[] file = new byte[300];
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) (i * 7);
		ImageInputStream in = new ByteArrayImageInputStream(file);
		in.seek(250); // the writer's stream stands elsewhere when the range is read
		// the ByteRange pairs (start, length) as PdfSignatureWriter.getContentInfoDataAsStream makes them: [0 100 180 120]
		ImageInputStream range = new CompositeImageInputStream(List.of(new ImageInputStreamSegment(in, 0, 100), new ImageInputStreamSegment(in, 180, 120)));
		// 100 bytes from offset 0 plus 120 from offset 180 make 220. The 80 bytes in between,
		// where a signature's contents go, are left out.
		assertEquals(220, range.length());

		// The digest name comes from the SHA256 method, so both sides use the same algorithm.
		byte[] digest = Digests.digest(range, Digests.getDigest(PdfContentDigestMethod.SHA256.getHashName()));

		// The expected value feeds the JDK the same two slices, bytes 0 to 99 and 180 to 299.
		// Equality shows the segments read from their own offsets and not from position 250.
		MessageDigest jdk = MessageDigest.getInstance("SHA-256");
		jdk.update(Arrays.copyOfRange(file, 0, 100));
		jdk.update(Arrays.copyOfRange(file, 180, 300));
		assertArrayEquals(jdk.digest(), digest);
	}

	@Test
	void signingStopsAtTheHiddenProviderName() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The key only has to be valid for PdfSigner to be built; the test ends at the exception
		// and never needs a signature.
		generator.initialize(1024);
		PdfSigner signer = new PdfSigner(generator.generateKeyPair().getPrivate(), PdfContentDigestMethod.SHA256);
		// PdfSigner.java:37 asks Signature.getInstance(alg, "") for its hidden provider name: the JCA refuses an empty one
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> signer.sign(new byte[] {1, 2, 3}));
		assertEquals("missing provider", e.getMessage());
	}
}
