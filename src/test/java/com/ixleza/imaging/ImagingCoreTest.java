/*
 * Tests the imaging core: CMYK colours, per-format facts from PixelFormatUtilities, pixel-format
 * changes, channel splitting, the BufferedImage bridge, in-place inversion, palette helpers, the
 * reloadable cache node and the pixel memory tracker. image makes an image and writes the given
 * bytes into the start of each scanline through a PixelAccessor. row reads the first n bytes of a
 * scanline back as unsigned ints. Both dispose their accessor when done, and most tests build
 * input with image and check output with row.
 */
package com.ixleza.imaging;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.imaging.imagesources.ImageReloader;
import com.ixleza.imaging.imagesources.ImageSourceNode;
import com.ixleza.imaging.internals.PaletteUtils;
import com.ixleza.imaging.memory.MemoryUseEvent;
import com.ixleza.imaging.memory.MemoryUseEventListener;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemoryTracker;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ImagingCoreTest {

	/**
	 * bytes is split evenly over h rows, so its length must be a multiple of the height, and
	 * bytes.length / h must not exceed the stride; the padding past it is left as allocated.
	 */
	static AtalaImage image(int w, int h, PixelFormat pf, int... bytes) {
		AtalaImage img = new AtalaImage(w, h, pf);
		// acquireScanline gives a writable row buffer the full stride long, as the assert below
		// checks; the accessor is disposed once every row has been written.
		PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
		int stride = img.getRowStride(), perRow = bytes.length / h;
		for (int y = 0; y < h; y++) {
			byte[] row = a.acquireScanline(y);
			assertEquals(stride, row.length);
			for (int i = 0; i < perRow; i++)
				row[i] = (byte) bytes[y * perRow + i];
		}
		a.dispose();
		return img;
	}

	public static int[] row(AtalaImage img, int y, int n) {
		PixelAccessor a = img.getPixelMemory().acquirePixelAccessor();
		// Reading needs only the read-only scanline, not the writable acquire used in image.
		byte[] r = a.getReadOnlyScanline(y);
		a.dispose();
		int[] out = new int[n];
		for (int i = 0; i < n; i++)
			out[i] = r[i] & 0xFF;
		return out;
	}

	// C9: CMYK <-> RGB colours
	@Test
	void cmykColours() {
		// Pure red has no cyan, full magenta and yellow, and no black, and it converts back to the
		// same RGB.
		CmykColor red = new CmykColor(new Color(255, 0, 0));
		assertEquals(0, red.getC());
		assertEquals(255, red.getM());
		assertEquals(255, red.getY());
		assertEquals(0, red.getK());
		assertEquals(new Color(255, 0, 0), red.getRgb());
		// Grey 100 gives K 155 = 255 - 100 and no cyan, so all of its darkness goes to black, and
		// it converts back exactly.
		CmykColor gray = new CmykColor(new Color(100, 100, 100));
		assertEquals(155, gray.getK());
		assertEquals(0, gray.getC());
		assertEquals(new Color(100, 100, 100), gray.getRgb());
		// The int form packs C, M, Y and K from high byte to low: 0x01020304 equals (1, 2, 3, 4).
		assertEquals(new CmykColor(0x01020304), new CmykColor(1, 2, 3, 4));
		// Components above 255 are refused.
		assertThrows(IllegalArgumentException.class, () -> new CmykColor(256, 0, 0, 0));
		// signed bytes (as BmpDecoder passes them) are masked, not refused
		assertEquals(new Color(255, 200, 128, 1), new Color((byte) 255, (byte) 200, (byte) 128, (byte) 1));
	}

	// C10: the facts PixelFormatUtilities gives for each format
	@Test
	void pixelFormatFacts() {
		// One row per format, with columns in the order of the comment below; the count check
		// after the table makes any new enum value fail until it gets a row.
		Object[][] expected = {
				// format, bpp, channels, bits per channel, color, gray, mapped, multibyte, alpha, rgb
				{ PixelFormat.PIXEL_1BPP_INDEXED, 1, 1, 1, false, false, true, false, false, false },
				{ PixelFormat.PIXEL_4BPP_INDEXED, 4, 1, 4, false, false, true, false, false, false },
				{ PixelFormat.PIXEL_8BPP_INDEXED, 8, 1, 8, false, false, true, false, false, false },
				{ PixelFormat.PIXEL_8BPP_GRAYSCALE, 8, 1, 8, false, true, false, false, false, false },
				{ PixelFormat.PIXEL_16BPP_GRAYSCALE, 16, 1, 16, false, true, false, true, false, false },
				{ PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, 16, 2, 8, false, true, false, false, true, false },
				{ PixelFormat.PIXEL_24BPP_BGR, 24, 3, 8, true, false, false, false, false, true },
				{ PixelFormat.PIXEL_32BPP_BGR, 32, 3, 8, true, false, false, false, false, true },
				{ PixelFormat.PIXEL_32BPP_BGRA, 32, 4, 8, true, false, false, false, true, true },
				{ PixelFormat.PIXEL_32BPP_CMYK, 32, 4, 8, true, false, false, false, false, false },
				{ PixelFormat.PIXEL_48BPP_BGR, 48, 3, 16, true, false, false, true, false, true },
				{ PixelFormat.PIXEL_64BPP_BGRA, 64, 4, 16, true, false, false, true, true, true } };
		assertEquals(PixelFormat.values().length, expected.length);
		for (Object[] e : expected) {
			PixelFormat pf = (PixelFormat) e[0];
			// pf.toString() names the failing format in each assertion message.
			assertEquals(e[1], PixelFormatUtilities.bitsPerPixel(pf), pf.toString());
			assertEquals(e[2], PixelFormatUtilities.channelsPerPixel(pf), pf.toString());
			assertEquals(e[3], PixelFormatUtilities.bitsPerChannel(pf), pf.toString());
			assertEquals(e[4], PixelFormatUtilities.isColor(pf), pf.toString());
			assertEquals(e[5], PixelFormatUtilities.isGray(pf), pf.toString());
			assertEquals(e[6], PixelFormatUtilities.isColorMapped(pf), pf.toString());
			assertEquals(e[7], PixelFormatUtilities.isMultiByte(pf), pf.toString());
			assertEquals(e[8], PixelFormatUtilities.hasAlpha(pf), pf.toString());
			assertEquals(e[9], PixelFormatUtilities.isRGBColor(pf), pf.toString());
			// hidden names: every friendly name is empty
			assertEquals("", PixelFormatUtilities.getFriendlyName(pf));
		}
		// 1-bit rows are rounded up to 4-byte multiples: 32 pixels need 4 bytes, and 33 pixels
		// need 5 bytes, which round to 8.
		assertEquals(4, PixelFormatUtilities.rowStride(PixelFormat.PIXEL_1BPP_INDEXED, 33 - 1));
		assertEquals(8, PixelFormatUtilities.rowStride(PixelFormat.PIXEL_1BPP_INDEXED, 33));
		// 3 pixels at 24 bits are 9 bytes, rounded up to 12, the next multiple of 4.
		assertEquals(12, PixelFormatUtilities.rowStride(24, 3));
		// With a last argument of 1 the same 9 bytes are not rounded up; a last argument of 0 is
		// refused below.
		assertEquals(9, PixelFormatUtilities.paddedRowWidth(24, 3, 1));
		// Image size is the stride times the height: 3 BGR pixels pad to 12 bytes, and 2 rows make
		// 24.
		assertEquals(24, PixelFormatUtilities.imageSize(PixelFormat.PIXEL_24BPP_BGR, 3, 2));
		assertThrows(IllegalArgumentException.class, () -> PixelFormatUtilities.paddedRowWidth(8, 3, 0));
		assertEquals(PixelFormat.PIXEL_4BPP_INDEXED, PixelFormatUtilities.pixelFormatFromBitsPerPixel(4));
		// 16 bits is refused, although two 16-bit formats exist.
		assertThrows(IllegalArgumentException.class, () -> PixelFormatUtilities.pixelFormatFromBitsPerPixel(16));
	}

	// C11: each conversion the callers use, pixel by pixel
	@Test
	void changePixelFormat() {
		// 10 one-bit pixels take two bytes with the high bit first: 10100000 sets pixels 0 and 2,
		// and 01000000 sets pixel 9.
		AtalaImage mono = image(10, 1, PixelFormat.PIXEL_1BPP_INDEXED, 0b10100000, 0b01000000);
		// Entry 1 becomes red, so set pixels turn red while clear pixels take entry 0, which reads
		// black here.
		mono.getPalette().setEntry(1, new Color(255, 0, 0));
		mono.setResolution(new Dpi(300, 200, ResolutionUnit.DOTS_PER_INCH));
		AtalaImage rgb = mono.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
		assertEquals(PixelFormat.PIXEL_24BPP_BGR, rgb.getPixelFormat());
		// BGR order stores red as 0, 0, 255: pixel 0 is red, pixel 1 black, pixel 2 red.
		assertArrayEquals(new int[] { 0, 0, 255, 0, 0, 0, 0, 0, 255 }, row(rgb, 0, 9));
		// Pixel 9, the last set one, sits at bytes 27 to 29 of the BGR row.
		assertArrayEquals(new int[] { 0, 0, 255 }, java.util.Arrays.copyOfRange(row(rgb, 0, 30), 27, 30));
		// The resolution carries over to the new image.
		assertEquals(new Dpi(300, 200, ResolutionUnit.DOTS_PER_INCH), rgb.getResolution());

		// Index 3 is set to (1, 2, 3); index 200 keeps its default entry, which comes out as grey
		// (200, 200, 200).
		AtalaImage indexed = image(2, 1, PixelFormat.PIXEL_8BPP_INDEXED, 3, 200);
		indexed.getPalette().setEntry(3, new Color(1, 2, 3));
		// Colour (1, 2, 3) is written in BGR order as 3, 2, 1.
		assertArrayEquals(new int[] { 3, 2, 1, 200, 200, 200 },
				row(indexed.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR), 0, 6));

		// 16-bit grey + alpha (grey, alpha) -> 8-bit grey: the grey, alpha dropped
		AtalaImage ga = image(2, 1, PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, 90, 0, 250, 128);
		assertArrayEquals(new int[] { 90, 250 }, row(ga.getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE), 0, 2));

		// CMYK -> BGR: pure cyan, 50% black, white
		AtalaImage cmyk = image(3, 1, PixelFormat.PIXEL_32BPP_CMYK, 255, 0, 0, 0, 0, 0, 0, 128, 0, 0, 0, 0);
		assertArrayEquals(new int[] { 255, 255, 0, 127, 127, 127, 255, 255, 255 },
				row(cmyk.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR), 0, 9));

		AtalaImage bgr = image(1, 1, PixelFormat.PIXEL_24BPP_BGR, 10, 20, 30);
		// BGR gains an alpha byte of 255, fully opaque.
		assertArrayEquals(new int[] { 10, 20, 30, 255 }, row(bgr.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA), 0, 4));
		// Each channel takes two bytes, and the 8-bit result keeps the second of each pair, so 0,
		// 10 becomes 10.
		AtalaImage deep = image(1, 1, PixelFormat.PIXEL_64BPP_BGRA, 0, 10, 0, 20, 0, 30, 0, 40);
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, row(deep.getChangedPixelFormat(PixelFormat.PIXEL_32BPP_BGRA), 0, 4));
		// colour -> 1 bit: nearest of black and white
		AtalaImage bw = image(2, 1, PixelFormat.PIXEL_24BPP_BGR, 250, 250, 250, 20, 20, 20)
				.getChangedPixelFormat(PixelFormat.PIXEL_1BPP_INDEXED);
		// Light grey 250 becomes bit 1 and dark grey 20 bit 0, giving 10000000.
		assertEquals(0b10000000, row(bw, 0, 1)[0]);

		// the changer refuses the same format (IncompatiblePixelFormatException)
		assertThrows(IncompatiblePixelFormatException.class, () -> bgr.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR));
	}

	@Test
	void splitChannelsAndProfile() {
		AtalaImage bgra = image(2, 1, PixelFormat.PIXEL_32BPP_BGRA, 1, 2, 3, 4, 5, 6, 7, 8);
		// Only CHANNEL_4 is asked for, yet the array has a slot for each of the four channels;
		// slots not asked for are null.
		AtalaImage[] parts = bgra.splitChannels(EnumSet.of(Channels.CHANNEL_4));
		assertEquals(4, parts.length);
		assertNull(parts[0]);
		assertEquals(PixelFormat.PIXEL_8BPP_GRAYSCALE, parts[3].getPixelFormat());
		// Bytes 4 and 8 are the fourth byte of each BGRA pixel, the alpha, returned as an 8-bit
		// grey image.
		assertArrayEquals(new int[] { 4, 8 }, row(parts[3], 0, 2));
		// An indexed image has no colour channels to split.
		assertThrows(IncompatiblePixelFormatException.class,
				() -> new AtalaImage(1, 1, PixelFormat.PIXEL_8BPP_INDEXED).splitChannels(Channels.ALL_CHANNELS));
		// The sRGB profile reports its colour space as RGB.
		assertEquals("RGB", ColorProfile.fromSrgb().getProfileInfo().getColorSpace().toColorSpaceString());
	}

	@Test
	void bufferedImageBridge() {
		AtalaImage bgra = image(2, 1, PixelFormat.PIXEL_32BPP_BGRA, 1, 2, 3, 4, 5, 6, 7, 255);
		java.awt.image.BufferedImage bi = bgra.toBufferedImage();
		// Pixel 1's bytes 5, 6, 7, 255 are B, G, R, A, so getRGB packs them as 0xFF070605.
		assertEquals(0xFF070605, bi.getRGB(1, 0));
		// 0x80102030 is alpha 0x80, red 0x10, green 0x20 and blue 0x30; in BGRA order it reads
		// back as 0x30, 0x20, 0x10, 0x80.
		bi.setRGB(0, 0, 0x80102030);
		AtalaImage back = AtalaImage.fromBufferedImage(bi);
		assertEquals(PixelFormat.PIXEL_32BPP_BGRA, back.getPixelFormat());
		// Pixel 1 comes through the round trip unchanged, and pixel 0 keeps its alpha of 0x80.
		assertArrayEquals(new int[] { 0x30, 0x20, 0x10, 0x80, 5, 6, 7, 255 }, row(back, 0, 8));
	}

	// InvertCommand works in place: colour channels inverted, alpha kept; 1 bit: bits inverted
	@Test
	void invertInPlace() {
		AtalaImage ga = image(1, 1, PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, 10, 200);
		// The result holds the very same image object, so the change is made in place.
		assertSame(ga, new InvertCommand().apply(ga).getImage());
		// Grey 10 becomes 255 - 10 = 245, and alpha 200 stays.
		assertArrayEquals(new int[] { 245, 200 }, row(ga, 0, 2));
		AtalaImage indexed = new AtalaImage(1, 1, PixelFormat.PIXEL_8BPP_INDEXED);
		new InvertCommand().apply(indexed);
		// For an indexed image the check is on the palette: entry 0 reads white afterwards.
		assertEquals(new Color(255, 255, 255), indexed.getPalette().getEntry(0));
	}

	// C22: palette helpers, a 1-bit image whose palette is inverted
	@Test
	void paletteHelpers() {
		// Pixels 0 to 3 are set, and the palette makes 0 white and 1 black, the reverse of a new
		// image's palette, as the next two asserts show.
		AtalaImage top = image(8, 1, PixelFormat.PIXEL_1BPP_INDEXED, 0b11110000);
		top.getPalette().setEntry(0, new Color(255, 255, 255));
		top.getPalette().setEntry(1, new Color(0, 0, 0));
		AtalaImage bottom = new AtalaImage(8, 1, PixelFormat.PIXEL_1BPP_INDEXED);
		assertFalse(PaletteUtils.is1BitMinIsBlack(top.getPalette()));
		assertTrue(PaletteUtils.is1BitMinIsBlack(bottom.getPalette()));
		// Matching gives top the bottom's palette and inverts the pixel bits so the picture stays
		// the same: 11110000 becomes 00001111, and true reports the change.
		assertTrue(PaletteUtils.matchTopPaletteToBottom(top, bottom));
		assertEquals(0b00001111, row(top, 0, 1)[0]);
		// An image matched against itself needs no change, so the result is false.
		assertFalse(PaletteUtils.matchTopPaletteToBottom(bottom, bottom));
		// hasSame1BitMin wants two 2-entry palettes (message hidden: empty)
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> PaletteUtils.hasSame1BitMin(new Palette(4), bottom.getPalette()));
		assertEquals("", e.getMessage());
		Palette copy = new Palette(2);
		// Copies the first 2 entries into the new palette.
		PaletteUtils.copyPalette(top.getPalette(), copy, 2);
		assertEquals(new Color(255, 255, 255), copy.getEntry(0));
		assertTrue(PaletteUtils.isPaletteValid(copy));
		copy.setEntry(1, null);
		// A null entry makes the palette invalid.
		assertFalse(PaletteUtils.isPaletteValid(copy));
		assertTrue(PaletteUtils.colorIsEmpty(null));
		// Both null and an ARGB value of 0 count as empty.
		assertTrue(PaletteUtils.colorIsEmpty(Color.FromARGB(0)));
		// Differences of 1 per channel compare true with a last argument of 3 and false with 0.
		assertTrue(PaletteUtils.colorComp(new int[] { 0, 0, 0 }, new int[] { 1, 1, 1 }, 3));
		assertFalse(PaletteUtils.colorComp(new int[] { 0, 0, 0 }, new int[] { 1, 1, 1 }, 0));
	}

	// C24: a cache node acquired, released, let go, reloaded through an ImageReloader, disposed
	@Test
	void imageSourceNode() {
		// One-element arrays let the anonymous reloader update counters that the test reads.
		final int[] reloads = { 0 };
		final boolean[] disposed = { false };
		ImageReloader reloader = new ImageReloader() {
			public AtalaImage reload() {
				reloads[0]++;
				return new AtalaImage(4, 4, PixelFormat.PIXEL_8BPP_GRAYSCALE);
			}

			public void dispose() {
				disposed[0] = true;
			}
		};
		AtalaImage first = new AtalaImage(4, 4, PixelFormat.PIXEL_8BPP_GRAYSCALE);
		ImageSourceNode node = new ImageSourceNode(first, reloader);
		// A 4x4 8-bit grey image is 16 bytes.
		assertEquals(16, node.getImageSize());
		node.acquire();
		// letGo is refused while the node is acquired; it must be released first.
		assertThrows(InvalidOperationException.class, node::letGo);
		node.release();
		assertTrue(node.isReleased());
		node.letGo();
		// Letting go disposes the held image and clears the reference.
		assertTrue(first.isDisposed());
		assertNull(node.getImage());
		// Acquiring with no image calls the reloader once.
		node.acquire();
		assertEquals(1, reloads[0]);
		assertNotNull(node.getImage());
		node.release();
		// A second release without an acquire between them is refused.
		assertThrows(InvalidOperationException.class, node::release);
		// Image sizes must be positive; 0 is refused.
		assertThrows(ArgumentOutOfRangeException.class, () -> node.setImageSize(0));
		// dispose hands the reloader its dispose (it used to reload the image and drop it)
		node.dispose();
		// dispose does not reload: the count stays at 1.
		assertEquals(1, reloads[0]);
		assertTrue(disposed[0]);
		ImageSourceNode bare = new ImageSourceNode(new AtalaImage(1, 1, PixelFormat.PIXEL_8BPP_GRAYSCALE), null);
		bare.letGo();
		// Without a reloader, a node that has let go cannot acquire again.
		assertThrows(IllegalArgumentException.class, bare::acquire);
	}

	// C25: the tracker's total and its listeners when images are made and disposed
	@Test
	void pixelMemoryTracker() {
		// Totals are read relative to before, and the finally block puts back the watermark and
		// removes every listener, so nothing carries into later tests.
		PixelMemoryTracker tracker = PixelMemoryTracker.getMemory();
		List<MemoryUseEvent> changes = new ArrayList<MemoryUseEvent>();
		List<MemoryUseEvent> exceeded = new ArrayList<MemoryUseEvent>();
		List<MemoryUseEvent> dropped = new ArrayList<MemoryUseEvent>();
		MemoryUseEventListener onChange = changes::add, onExceeded = exceeded::add, onDropped = dropped::add;
		tracker.addMemoryInUseChanged(onChange);
		tracker.addFireExceededHighWatermarkListener(onExceeded);
		long before = tracker.getMemoryInUse();
		long mark = tracker.getHighWatermark();
		try {
			AtalaImage a = new AtalaImage(10, 10, PixelFormat.PIXEL_24BPP_BGR);
			// A 10x10 BGR image has rows of 30 bytes padded to 32, times 10 rows, 320.
			assertEquals(before + 320, tracker.getMemoryInUse());
			// One change event is fired per allocation.
			assertEquals(1, changes.size());
			assertEquals(320, changes.get(0).getMemoryChange());
			a.dispose();
			// A second dispose frees nothing more: the total returns to before just once, and only
			// one more change event follows.
			a.dispose();
			assertEquals(before, tracker.getMemoryInUse());
			// a free is told when it happens
			assertEquals(2, changes.size());
			assertEquals(-320, changes.get(1).getMemoryChange());
			// The watermark sits 100 bytes above current use, so the next 120-byte image crosses
			// it.
			tracker.setHighWatermark(before + 100);
			tracker.addDroppedBelowHighWatermarkListener(onDropped);
			// A 10x10 8-bit grey image has rows of 10 bytes padded to 12, times 10 rows, 120.
			AtalaImage b = new AtalaImage(10, 10, PixelFormat.PIXEL_8BPP_GRAYSCALE);
			assertEquals(1, exceeded.size());
			// The exceeded event reports the total after the allocation, before + 120.
			assertEquals(before + 120, exceeded.get(0).getMemoryInUse());
			assertEquals(3, changes.size());
			assertEquals(120, changes.get(2).getMemoryChange());
			// Freeing b brings use back under the watermark, which fires the dropped listener.
			b.dispose();
			// dropping below the watermark is told once, not again at the next allocation
			assertEquals(1, dropped.size());
			AtalaImage c = new AtalaImage(1, 1, PixelFormat.PIXEL_8BPP_GRAYSCALE);
			assertEquals(1, dropped.size());
			c.dispose();
			// b has already been freed, so reporting it again is refused.
			assertThrows(IllegalArgumentException.class, () -> tracker.memoryFreed(b));
			// A watermark of 0 is refused.
			assertThrows(IllegalArgumentException.class, () -> tracker.setHighWatermark(0));
		} finally {
			tracker.setHighWatermark(mark);
			tracker.removeMemoryInUseChanged(onChange);
			tracker.removeFireExceededHighWatermarkListener(onExceeded);
			tracker.removeDroppedBelowHighWatermarkListener(onDropped);
		}
	}
}
