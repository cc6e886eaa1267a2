package com.ixleza.imaging.codec;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ResolutionUnit;
import static com.ixleza.imaging.ImagingCoreTest.row;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpWriter;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.licensing.IxlezaLicenseException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.event.EventListenerList;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

/**
 * C12 (read BMP) and C13 (write BMP). BmpDecoder, BmpEncoder and BmpWriter check the licence in
 * their constructors: the tests make them without running it. BmpEncoder.save makes a BmpWriter
 * itself, so the encode job is blocked by the licence there; it is run from BmpWriter on.
 */
class BmpCodecTest {

	/** A BMP file: 40-byte info header, palette (ARGB ints), then the pixel data as given. */
	static byte[] bmp(int bits, int w, int h, int compression, int[] palette, int[] masks, int... data) {
		int extra = masks == null ? 0 : 12;
		int offset = 54 + extra + palette.length * 4;
		ByteBuffer b = ByteBuffer.allocate(offset + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(offset + data.length).putInt(0).putInt(offset);
		b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) bits).putInt(compression)
				.putInt(data.length).putInt(11811).putInt(3937).putInt(palette.length).putInt(0);
		if (masks != null)
			for (int m : masks)
				b.putInt(m);
		for (int c : palette)
			b.putInt(c & 0xFFFFFF);
		for (int d : data)
			b.put((byte) d);
		return b.array();
	}

	static AtalaImage decode(byte[] file) throws Exception {
		BmpDecoder decoder = new ObjenesisStd().newInstance(BmpDecoder.class);
		MemoryCacheImageInputStream in = new MemoryCacheImageInputStream(new ByteArrayInputStream(file));
		assertTrue(decoder.isValidFormat(in));
		assertEquals(0, in.getStreamPosition());
		return decoder.read(in, null);
	}

	// C12: BMP files of each depth, RLE8, RLE4, bit fields and top-down, read by BmpDecoder
	@Test
	void readBmp() throws Exception {
		AtalaImage one = decode(bmp(1, 10, 2, 0, new int[] { 0x000000, 0xFFFFFF }, null,
				0b11000000, 0b01000000, 0, 0, 0b10101010, 0b10000000, 0, 0));
		assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, one.getPixelFormat());
		assertArrayEquals(new int[] { 0b10101010, 0b10000000 }, row(one, 0, 2)); // bottom-up: last file row first
		assertArrayEquals(new int[] { 0b11000000, 0b01000000 }, row(one, 1, 2));
		assertEquals(new Color(255, 255, 255).toARGB() & 0xFFFFFF, one.getPalette().getEntry(1).toARGB() & 0xFFFFFF);
		assertEquals(255, one.getPalette().getEntry(0).getA()); // the palette's reserved byte 0 is no transparency
		assertEquals(300, one.getResolution().getX(), 0.01);
		assertEquals(100, one.getResolution().getY(), 0.01);

		AtalaImage four = decode(bmp(4, 3, 1, 0, new int[] { 0, 0x112233, 0x445566 }, null, 0x12, 0x10, 0, 0));
		assertEquals(PixelFormat.PIXEL_4BPP_INDEXED, four.getPixelFormat());
		assertArrayEquals(new int[] { 0x12, 0x10 }, row(four, 0, 2));
		assertEquals(0x44, four.getPalette().getEntry(2).getR());
		assertEquals(0x66, four.getPalette().getEntry(2).getB());

		AtalaImage eight = decode(bmp(8, 2, 1, 0, new int[] { 0, 0x0000FF }, null, 1, 0, 0, 0));
		assertArrayEquals(new int[] { 1, 0 }, row(eight, 0, 2));
		assertEquals(255, eight.getPalette().getEntry(1).getB());

		AtalaImage rgb = decode(bmp(24, 1, 2, 0, new int[0], null, 1, 2, 3, 0, 4, 5, 6, 0));
		assertEquals(PixelFormat.PIXEL_24BPP_BGR, rgb.getPixelFormat());
		assertArrayEquals(new int[] { 4, 5, 6 }, row(rgb, 0, 3));
		assertArrayEquals(new int[] { 1, 2, 3 }, row(rgb, 1, 3));

		AtalaImage bgrx = decode(bmp(32, 1, 1, 0, new int[0], null, 7, 8, 9, 0));
		assertEquals(PixelFormat.PIXEL_32BPP_BGR, bgrx.getPixelFormat());
		assertArrayEquals(new int[] { 7, 8, 9 }, row(bgrx, 0, 3));

		// 16 bits, 5-5-5: pure red and pure blue
		AtalaImage s555 = decode(bmp(16, 2, 1, 0, new int[0], null, 0x00, 0x7C, 0x1F, 0x00));
		assertEquals(PixelFormat.PIXEL_24BPP_BGR, s555.getPixelFormat());
		assertArrayEquals(new int[] { 0, 0, 255, 255, 0, 0 }, row(s555, 0, 6));
		// 16 bits with 5-6-5 bit fields: pure green
		AtalaImage s565 = decode(bmp(16, 2, 1, 3, new int[0], new int[] { 0xF800, 0x07E0, 0x001F }, 0xE0, 0x07, 0, 0));
		assertArrayEquals(new int[] { 0, 255, 0, 0, 0, 0 }, row(s565, 0, 6));

		// top-down (negative height)
		AtalaImage top = decode(bmp(8, 1, -2, 0, new int[] { 0, 0 }, null, 1, 0, 0, 0, 0, 0, 0, 0));
		assertArrayEquals(new int[] { 1 }, row(top, 0, 1));
		assertArrayEquals(new int[] { 0 }, row(top, 1, 1));

		// RLE8, bottom row: run of 3 x 5; top row: absolute 1 2 3 (padded), end of bitmap
		AtalaImage rle8 = decode(bmp(8, 4, 2, 1, new int[] { 0, 0 }, null, 3, 5, 0, 0, 0, 3, 1, 2, 3, 0, 0, 1));
		assertArrayEquals(new int[] { 5, 5, 5, 0 }, row(rle8, 1, 4));
		assertArrayEquals(new int[] { 1, 2, 3, 0 }, row(rle8, 0, 4));
		// RLE4: run of 4 pixels alternating 1 and 2, end of line, end of bitmap
		AtalaImage rle4 = decode(bmp(4, 4, 1, 2, new int[] { 0, 0, 0 }, null, 4, 0x12, 0, 0, 0, 1));
		assertArrayEquals(new int[] { 0x12, 0x12 }, row(rle4, 0, 2));
		// a delta moves right and down from the current x: 3 x 1, delta(+2, +1), 1 x 6 puts the 6 at x = 5
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 6 }, row(decode(bmp(8, 6, 2, 1, new int[16], null, 3, 1, 0, 2, 2, 1, 1, 6, 0, 1)), 0, 6));
		// the same in RLE4, where the pixels skipped are 0, not those of the row before
		assertArrayEquals(new int[] { 0, 0, 6 }, row(decode(bmp(4, 6, 2, 2, new int[16], null, 3, 0x11, 0, 2, 2, 1, 1, 0x60, 0, 1)), 0, 3));

		// a bad RLE8 run (longer than the row) is a CodecException
		assertThrows(CodecException.class, () -> decode(bmp(8, 2, 1, 1, new int[] { 0 }, null, 3, 5, 0, 1)));
		// the image info needs an ImageInfo, whose constructor checks the licence
		BmpDecoder decoder = new ObjenesisStd().newInstance(BmpDecoder.class);
		assertThrows(IxlezaLicenseException.class, () -> decoder.getImageInfo(
				new MemoryCacheImageInputStream(new ByteArrayInputStream(bmp(8, 1, 1, 0, new int[] { 0 }, null, 0, 0, 0, 0)))));
		assertThrows(IxlezaLicenseException.class, BmpDecoder::new);
	}

	static byte[] encode(AtalaImage image) throws Exception {
		BmpWriter writer = new ObjenesisStd().newInstance(BmpWriter.class);
		set(writer, "header", new BmpHeader(image));
		set(writer, "listeners", new EventListenerList());
		PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
		writer.addReadScanlineListener(new EncodeScanlineListener(image, accessor, null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		writer.encodeImage(out);
		out.close();
		accessor.dispose();
		return bytes.toByteArray();
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	// C13: images of each format BmpEncoder supports, written and read back by javax.imageio
	@Test
	void writeBmp() throws Exception {
		PixelFormat[] formats = new ObjenesisStd().newInstance(BmpEncoder.class).getSupportedPixelFormats();
		assertEquals(6, formats.length);
		for (PixelFormat pf : formats) {
			AtalaImage src = new AtalaImage(5, 3, PixelFormat.PIXEL_24BPP_BGR);
			PixelAccessor a = src.getPixelMemory().acquirePixelAccessor();
			for (int y = 0; y < 3; y++) {
				byte[] r = a.acquireScanline(y);
				for (int i = 0; i < 15; i++)
					r[i] = (byte) ((i / 3 + y) % 2 == 0 ? 0 : 255);
			}
			a.dispose();
			AtalaImage image = pf == src.getPixelFormat() ? src : src.getChangedPixelFormat(pf);
			image.setResolution(new Dpi(150, 150, ResolutionUnit.DOTS_PER_INCH));
			byte[] file = encode(image);
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(file));
			assertNotNull(back, pf.toString());
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 5; x++)
					assertEquals((x + y) % 2 == 0 ? 0 : 0xFFFFFF, back.getRGB(x, y) & 0xFFFFFF, pf + " " + x + "," + y);
			AtalaImage again = decode(file);
			assertEquals(150, again.getResolution().getX(), 0.05);
			assertArrayEquals(row(image, 2, image.getRowStride()), row(again, 2, image.getRowStride()));
		}
		BmpEncoder encoder = new ObjenesisStd().newInstance(BmpEncoder.class);
		assertTrue(encoder.isPixelFormatSupported(PixelFormat.PIXEL_8BPP_GRAYSCALE));
		assertFalse(encoder.isPixelFormatSupported(PixelFormat.PIXEL_32BPP_BGRA));
		// save itself makes a BmpWriter, whose constructor checks the licence
		assertThrows(IxlezaLicenseException.class, () -> encoder.save(new MemoryCacheImageOutputStream(new ByteArrayOutputStream()),
				new AtalaImage(1, 1, PixelFormat.PIXEL_24BPP_BGR), null));
	}
}
