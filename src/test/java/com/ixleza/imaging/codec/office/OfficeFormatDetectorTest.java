package com.ixleza.imaging.codec.office;

import com.ixleza.io.ByteArrayImageInputStream;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.MimeType;
import javax.imageio.stream.ImageInputStream;

import static org.junit.jupiter.api.Assertions.*;

/** S4: office format detection, probe by probe. The OOXML entry names, the Word-XML processing
 * instruction target, the ODF entry name and MIME type are hidden (""), so those probes find nothing. */
class OfficeFormatDetectorTest
{
	static final int WORD = -324681472;
	static final long EXCEL = 650787738341475584L;

	static ImageInputStream ole2(long marker, boolean asInt)
	{
		ByteBuffer b = ByteBuffer.allocate(1024);
		b.putLong(-3400479537158350111L);
		b.position(512);
		if (asInt)
			b.putInt((int) marker);
		else
			b.putLong(marker);
		return new ByteArrayImageInputStream(b.array());
	}

	static byte[] zip(String name, String content) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out))
		{
			z.putNextEntry(new ZipEntry(name));
			z.write(content.getBytes(StandardCharsets.US_ASCII));
		}
		return out.toByteArray();
	}

	static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1};

	@Test
	void legacyOle2SubtypesAndRtfAreRecognised() throws IOException
	{
		assertTrue(OfficeFormatDetector.isLegacySubtype(ole2(WORD, true), WORD));
		assertTrue(OfficeFormatDetector.isLegacySubtype(ole2(EXCEL, false), EXCEL));
		assertFalse(OfficeFormatDetector.isLegacySubtype(ole2(WORD, true), EXCEL));
		// a file shorter than the OLE2 signature
		assertFalse(OfficeFormatDetector.isLegacySubtype(new ByteArrayImageInputStream(new byte[] {'h', 'i'}), EXCEL));
		ImageInputStream rtf = new ByteArrayImageInputStream("  {\\rtf1\\ansi hello}".getBytes(StandardCharsets.US_ASCII));
		assertTrue(OfficeFormatDetector.isRtf(rtf));
		assertEquals(0, rtf.getStreamPosition());
		assertFalse(OfficeFormatDetector.isRtf(new ByteArrayImageInputStream("{\\pict}".getBytes(StandardCharsets.US_ASCII))));
		// plain text with no backslash reaches the end of the stream
		assertFalse(OfficeFormatDetector.isRtf(new ByteArrayImageInputStream("plain text".getBytes(StandardCharsets.US_ASCII))));
	}

	@Test
	void zipProbeLeavesTheStreamWhereItWasSoALegacyProbeStillWorks() throws IOException
	{
		ImageInputStream docx = new ByteArrayImageInputStream(zip("probe/part.xml", "<a/>"));
		assertTrue(OfficeFormatDetector.isOfficeOpenXml(docx, "probe/part.xml"));
		// the hidden probe name finds no entry
		assertFalse(OfficeFormatDetector.isOfficeOpenXml(docx, ""));
		ImageInputStream doc = ole2(WORD, true);
		assertFalse(OfficeFormatDetector.isOfficeOpenXml(doc, ""));
		assertEquals(0, doc.getStreamPosition());
		assertTrue(OfficeFormatDetector.isLegacySubtype(doc, WORD));
	}

	@Test
	void hiddenNamesStopTheXmlAndOdfProbesAndAPngIsRefused() throws Exception
	{
		ImageInputStream wordXml = new ByteArrayImageInputStream(
				"<?xml version=\"1.0\"?><?mso-application progid=\"Word.Document\"?><w/>".getBytes(StandardCharsets.US_ASCII));
		assertFalse(OfficeFormatDetector.isOfficeXml(wordXml, ""));
		ImageInputStream odt = new ByteArrayImageInputStream(zip("mimetype", "application/vnd.oasis.opendocument.text"));
		assertFalse(OfficeFormatDetector.isOasisContentType(odt, new MimeType("application/vnd.oasis.opendocument.text")));
		ImageInputStream png = new ByteArrayImageInputStream(PNG);
		assertFalse(OfficeFormatDetector.isOfficeXml(png, ""));
		assertFalse(OfficeFormatDetector.isRtf(png));
		assertFalse(OfficeFormatDetector.isLegacySubtype(png, WORD));
		assertFalse(OfficeFormatDetector.isOfficeOpenXml(png, ""));
	}
}
