package com.ixleza.imaging.codec;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.codec.pdf.PdfDecoder;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

/** C14 (JPEG, PDF decoders) and C15 (PNG rows through PngScanlineConverter). */
class DecodersTest {
	static final int W = 9, H = 5;

	static ImageInputStream stream(byte[] data) {
		return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
	}

	static byte[] png(BufferedImage bi, boolean interlaced) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(out);
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		writer.write(null, new IIOImage(bi, null, null), param);
		out.close();
		return bytes.toByteArray();
	}

	static AtalaImage decodePng(byte[] file, int bitDepth, int colorType, int interlace) throws Exception {
		assertEquals(bitDepth, file[24], "IHDR bit depth");
		assertEquals(colorType, file[25], "IHDR colour type");
		assertEquals(interlace, file[28], "IHDR interlace");
		PngDecoder decoder = new PngDecoder();
		ImageInputStream in = stream(file);
		assertTrue(decoder.isValidFormat(in));
		return decoder.read(in, null);
	}

	static int[] row(AtalaImage img, int y) {
		return com.ixleza.imaging.ImagingCoreTest.row(img, y, img.getRowStride());
	}

	/** A grey image of the given bits (sample = (x + 2y) mod 2^bits), as a ramp-indexed or grey raster. */
	static BufferedImage gray(int bits) {
		BufferedImage bi;
		if (bits < 8) {
			int n = 1 << bits;
			byte[] ramp = new byte[n];
			for (int i = 0; i < n; i++)
				ramp[i] = (byte) (i * 255 / (n - 1));
			bi = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(bits, n, ramp, ramp, ramp));
		} else
			bi = new BufferedImage(W, H, bits == 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				bi.getRaster().setSample(x, y, 0, sample(x, y, bits));
		return bi;
	}

	static int sample(int x, int y, int bits) {
		return bits == 16 ? (x * 7000 + y * 300) : (x + 2 * y) % (1 << bits);
	}

	static BufferedImage interleaved(int bands, boolean alpha, int dataType, ColorSpace cs) {
		ComponentColorModel cm = new ComponentColorModel(cs, alpha, false,
				alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, dataType);
		WritableRaster r = cm.createCompatibleWritableRaster(W, H);
		int max = dataType == DataBuffer.TYPE_USHORT ? 65535 : 255;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				for (int b = 0; b < bands; b++)
					r.setSample(x, y, b, (x * 31 + y * 17 + b * 59) * (max / 255) % (max + 1));
		return new BufferedImage(cm, r, false, null);
	}

	// C15: PNGs of each colour type and depth made by javax.imageio, decoded by PngDecoder
	@Test
	void pngColourTypesAndDepths() throws Exception {
		int[][] grayCases = { { 1, 0 }, { 2, 0 }, { 4, 0 }, { 8, 0 }, { 16, 0 } };
		for (int[] c : grayCases) {
			int bits = c[0];
			AtalaImage img = decodePng(png(gray(bits), false), bits, 0, 0);
			for (int y = 0; y < H; y++) {
				int[] r = row(img, y);
				for (int x = 0; x < W; x++) {
					int s = sample(x, y, bits);
					if (bits == 1) {
						assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, img.getPixelFormat());
						assertEquals(s, (r[x >> 3] >> (7 - (x & 7))) & 1);
					} else if (bits == 16) {
						assertEquals(PixelFormat.PIXEL_16BPP_GRAYSCALE, img.getPixelFormat());
						assertEquals(s, r[2 * x] | r[2 * x + 1] << 8);
					} else {
						assertEquals(PixelFormat.PIXEL_8BPP_GRAYSCALE, img.getPixelFormat());
						assertEquals(s * 255 / ((1 << bits) - 1), r[x], bits + "-bit grey at " + x + "," + y);
					}
				}
			}
		}
		ColorSpace gray = ColorSpace.getInstance(ColorSpace.CS_GRAY), srgb = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		Object[][] cases = { // bands, alpha, data type, colour space, IHDR depth, IHDR type, format, bytes/pixel
				{ 2, true, DataBuffer.TYPE_BYTE, gray, 8, 4, PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA },
				{ 3, false, DataBuffer.TYPE_BYTE, srgb, 8, 2, PixelFormat.PIXEL_24BPP_BGR },
				{ 3, false, DataBuffer.TYPE_USHORT, srgb, 16, 2, PixelFormat.PIXEL_48BPP_BGR },
				{ 4, true, DataBuffer.TYPE_BYTE, srgb, 8, 6, PixelFormat.PIXEL_32BPP_BGRA },
				{ 4, true, DataBuffer.TYPE_USHORT, srgb, 16, 6, PixelFormat.PIXEL_64BPP_BGRA },
				{ 2, true, DataBuffer.TYPE_USHORT, gray, 16, 4, PixelFormat.PIXEL_64BPP_BGRA } };
		for (Object[] c : cases) {
			int bands = (Integer) c[0];
			boolean sixteen = (Integer) c[4] == 16;
			BufferedImage bi = interleaved(bands, (Boolean) c[1], (Integer) c[2], (ColorSpace) c[3]);
			AtalaImage img = decodePng(png(bi, false), (Integer) c[4], (Integer) c[5], 0);
			assertEquals(c[6], img.getPixelFormat());
			Raster r = bi.getRaster();
			int bpc = sixteen ? 2 : 1;
			int outChannels = img.getPixelFormat() == PixelFormat.PIXEL_64BPP_BGRA ? 4 : bands;
			for (int y = 0; y < H; y++) {
				int[] out = row(img, y);
				for (int x = 0; x < W; x++)
					for (int oc = 0; oc < outChannels; oc++) {
						// image channel order: B G R A (or grey, alpha); source: R G B A (or grey, alpha)
						int band;
						if (bands == 2 && outChannels == 2)
							band = oc;
						else if (bands == 2)
							band = oc == 3 ? 1 : 0;
						else
							band = oc < 3 ? 2 - oc : 3;
						int o = (x * outChannels + oc) * bpc;
						int v = sixteen ? out[o] | out[o + 1] << 8 : out[o];
						assertEquals(r.getSample(x, y, band), v, c[6] + " at " + x + "," + y + " channel " + oc);
					}
			}
		}
		// indexed colour, 8 and 2 bits, with transparency in the palette
		byte[] red = { (byte) 255, 0, 0, 10 }, green = { 0, (byte) 255, 0, 20 }, blue = { 0, 0, (byte) 255, 30 },
				alpha = { (byte) 255, (byte) 255, (byte) 128, (byte) 255 };
		BufferedImage indexed = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 4, red, green, blue, alpha));
		BufferedImage indexed2 = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, red, green, blue, alpha));
		for (BufferedImage bi : new BufferedImage[] { indexed, indexed2 }) {
			for (int y = 0; y < H; y++)
				for (int x = 0; x < W; x++)
					bi.getRaster().setSample(x, y, 0, (x + y) % 4);
			boolean two = bi == indexed2;
			AtalaImage img = decodePng(png(bi, false), two ? 2 : 8, 3, 0);
			assertEquals(two ? PixelFormat.PIXEL_4BPP_INDEXED : PixelFormat.PIXEL_8BPP_INDEXED, img.getPixelFormat());
			// javax.imageio may reorder the palette (transparent entries first): compare colours
			for (int y = 0; y < H; y++) {
				int[] out = row(img, y);
				for (int x = 0; x < W; x++) {
					int index = two ? (x % 2 == 0 ? out[x / 2] >> 4 : out[x / 2] & 15) : out[x];
					assertEquals(bi.getRGB(x, y), img.getPalette().getEntry(index).toARGB());
				}
			}
		}
		// interlaced (Adam7) RGB: the same pixels as the plain one
		BufferedImage rgb = interleaved(3, false, DataBuffer.TYPE_BYTE, srgb);
		AtalaImage plain = decodePng(png(rgb, false), 8, 2, 0);
		AtalaImage adam7 = decodePng(png(rgb, true), 8, 2, 1);
		for (int y = 0; y < H; y++)
			assertArrayEquals(row(plain, y), row(adam7, y));
		// a broken stream is a CodecException
		byte[] broken = png(rgb, false);
		broken[broken.length - 20] ^= 0x55;
		assertThrows(java.io.IOException.class, () -> new PngDecoder().read(stream(broken), null));
	}

	// C14: a JPEG read by JpegDecoder (javax.imageio decodes)
	@Test
	void jpeg() throws Exception {
		BufferedImage bi = new BufferedImage(16, 8, BufferedImage.TYPE_3BYTE_BGR);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 8; y++)
				bi.setRGB(x, y, x < 8 ? 0xC00000 : 0x0000C0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(bi, "jpeg", bytes);
		JpegDecoder decoder = new JpegDecoder();
		ImageInputStream in = stream(bytes.toByteArray());
		assertTrue(decoder.isValidFormat(in));
		assertFalse(new PngDecoder().isValidFormat(in));
		AtalaImage img = decoder.read(in, null);
		assertEquals(PixelFormat.PIXEL_24BPP_BGR, img.getPixelFormat());
		assertEquals(16, img.getWidth());
		int[] r = row(img, 4);
		assertTrue(r[2] > 150 && r[0] < 60, "red on the left");
		assertTrue(r[15 * 3] > 150 && r[15 * 3 + 2] < 60, "blue on the right");
	}

	// C14: a one-page PDF rasterised by PdfDecoder at two resolutions
	@Test
	void pdfPage() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(144, 72));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(java.awt.Color.BLACK);
				cs.addRect(0, 0, 72, 72);
				cs.fill();
			}
			doc.save(bytes);
		}
		PdfDecoder decoder = new PdfDecoder();
		assertTrue(decoder.isValidFormat(stream(bytes.toByteArray())));
		assertEquals(1, decoder.getFrameCount(stream(bytes.toByteArray())));
		for (int dpi : new int[] { 72, 144 }) {
			decoder.setResolution(dpi);
			AtalaImage img = decoder.read(stream(bytes.toByteArray()), null);
			assertEquals(2 * dpi, img.getWidth());
			assertEquals(dpi, img.getHeight());
			assertEquals(dpi, img.getResolution().getX(), 0);
			int[] r = row(img, dpi / 2);
			assertEquals(0, r[3 * (dpi / 2)], "left half black");
			assertEquals(255, r[3 * (dpi + dpi / 2)], "right half white");
		}
		assertThrows(CodecException.class, () -> decoder.read(stream(bytes.toByteArray()), 1, null));
	}

	// C14: the registry (and so new AtalaImage(stream or file)) checks the licence in its static
	// initialiser (RegisteredDecoders.java:87): blocked. Its string table now loads on "" (mended
	// loop), so the licence is what stops it.
	@Test
	void registryBlockedByLicence() throws Exception {
		byte[] file = png(gray(8), false);
		LinkageError e = assertThrows(LinkageError.class, () -> new AtalaImage(stream(file), null));
		if (e instanceof ExceptionInInitializerError)
			assertInstanceOf(com.ixleza.licensing.IxlezaLicenseException.class, e.getCause());
		assertThrows(LinkageError.class, RegisteredDecoders::getDecoders);
	}
}
