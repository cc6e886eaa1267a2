package com.ixleza.imaging.codec.office;

import com.ixleza.io.ByteArrayImageInputStream;
import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

import static com.ixleza.imaging.codec.office.OfficeFormatDetectorTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** S3, S4 through the decoders. The constructor checks the licence (JoltOfficeProduct.checkLicense), so the
 * decoder is made behind it. Word is asked first, and WordPdfDecoder.isValidFormat makes a MimeType from a
 * hidden string (WordPdfDecoder.java:26): "" does not parse, so every detection, read, frame count and info
 * call through OfficeAdapterDecoder ends in IOException there (WordPdfDecoder.java:28). */
class OfficeAdapterDecoderTest
{
	static final String EXE = "/nonexistent/office2pdf";

	static OfficeAdapterDecoder decoder() throws Exception
	{
		OfficeAdapterDecoder d = new ObjenesisStd().newInstance(OfficeAdapterDecoder.class);
		set(d, "wordDecoder", new WordPdfDecoder(EXE));
		set(d, "excelDecoder", new ExcelPdfDecoder(EXE));
		return d;
	}

	static void set(Object o, String name, Object value) throws Exception
	{
		Field f = OfficeAdapterDecoder.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static ImageInputStream bytes(String s)
	{
		return new ByteArrayImageInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	void detectionStopsAtTheHiddenOdfMimeTypeWhileExcelsOwnProbeWorks() throws Exception
	{
		OfficeAdapterDecoder d = decoder();
		ImageInputStream[] inputs = {ole2(WORD, true), ole2(EXCEL, false), new ByteArrayImageInputStream(zip("word/document.xml", "<a/>")),
				new ByteArrayImageInputStream(zip("xl/workbook.xml", "<a/>")), bytes("{\\rtf1 hi}"),
				new ByteArrayImageInputStream(zip("mimetype", "application/vnd.oasis.opendocument.text")), new ByteArrayImageInputStream(PNG)};
		for (ImageInputStream in : inputs)
		{
			IOException e = assertThrows(IOException.class, () -> d.isValidFormat(in));
			assertInstanceOf(MimeTypeParseException.class, e.getCause());
		}
		// Excel's own probe: the OLE2 subtype is read; the OOXML entry name is hidden, so an .xlsx is not found
		ExcelPdfDecoder excel = new ExcelPdfDecoder(EXE);
		assertTrue(excel.isValidFormat(ole2(EXCEL, false)));
		assertFalse(excel.isValidFormat(ole2(WORD, true)));
		assertFalse(excel.isValidFormat(new ByteArrayImageInputStream(zip("xl/workbook.xml", "<a/>"))));
		assertFalse(excel.isValidFormat(new ByteArrayImageInputStream(PNG)));
	}

	@Test
	void readingADocumentStopsBeforeTheConverterRuns() throws Exception
	{
		OfficeAdapterDecoder d = decoder();
		assertEquals(96, d.getResolution());
		assertThrows(IOException.class, () -> d.read(ole2(EXCEL, false), null));
		assertThrows(IOException.class, () -> d.getFrameCount(ole2(EXCEL, false)));
		assertThrows(IOException.class, () -> d.getImageInfo(ole2(EXCEL, false)));
		// past detection, the Excel decoder's exporter needs a temp file with a hidden prefix
		// (ExcelPdfExporter.java:55): "" is too short for File.createTempFile
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new ExcelPdfDecoder(EXE).read(ole2(EXCEL, false), 0, null));
		assertTrue(e.getMessage().contains("Prefix"), e.getMessage());
	}
}
