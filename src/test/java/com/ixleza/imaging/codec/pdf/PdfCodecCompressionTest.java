package com.ixleza.imaging.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** P5 / J5: PDF-encoder compression options, the JPEG quality kept within 1..100 */
class PdfCodecCompressionTest {

	@Test
	void jpegQualityCheckedOneToHundred() {
		assertEquals(80, new PdfCodecCompression(PdfCompressionType.AUTO).getJpegQuality());
		assertEquals(1, new PdfCodecCompression(PdfCompressionType.AUTO, 1).getJpegQuality());
		PdfCodecCompression compression = new PdfCodecCompression(PdfCompressionType.AUTO, 100);
		assertEquals(100, compression.getJpegQuality());
		// the messages (name and reason) are hidden, so the exceptions say ""
		assertEquals("", assertThrows(IllegalArgumentException.class, () -> new PdfCodecCompression(PdfCompressionType.AUTO, 0)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> compression.setJpegQuality(101));
		assertEquals(100, compression.getJpegQuality());
	}
}
