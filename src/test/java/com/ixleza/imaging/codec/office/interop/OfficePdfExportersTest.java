package com.ixleza.imaging.codec.office.interop;

import com.ixleza.imaging.codec.office.interop.excel.ExcelPdfExporter;
import com.ixleza.imaging.codec.office.interop.word.WordPdfExporter;
import com.ixleza.io.ByteArrayImageInputStream;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/** S5: both exporters load with their hidden strings empty, then stop at File.createTempFile with the hidden
 * prefix "" (WordPdfExporter.java:55, ExcelPdfExporter.java:55), before the converter program is started. */
class OfficePdfExportersTest
{
	@Test
	void exportStopsAtTheHiddenTempFilePrefix() throws Exception
	{
		File marker = new File(System.getProperty("java.io.tmpdir"), "office-export-ran");
		marker.delete();
		// a converter that would leave the marker if it ever ran
		File exe = File.createTempFile("conv", ".sh");
		exe.deleteOnExit();
		java.nio.file.Files.writeString(exe.toPath(), "#!/bin/sh\ntouch '" + marker + "'\n");
		exe.setExecutable(true);
		byte[] doc = "{\\rtf1 hello}".getBytes(StandardCharsets.US_ASCII);
		IllegalArgumentException w = assertThrows(IllegalArgumentException.class,
				() -> new WordPdfExporter(exe.getPath()).exportToPdf(new ByteArrayImageInputStream(doc)));
		IllegalArgumentException x = assertThrows(IllegalArgumentException.class,
				() -> new ExcelPdfExporter(exe.getPath()).exportToPdf(new ByteArrayImageInputStream(doc)));
		assertTrue(w.getMessage().contains("Prefix") && x.getMessage().contains("Prefix"));
		assertFalse(marker.exists());
	}
}
