/*
 * Copies TIFF files at the level of directories: read parses each directory's tags and loads its
 * strip or tile bytes into memory, and save lays them out again in a new file. Tag values are held
 * in memory most significant byte first whatever the source's order, and swap converts them on the
 * way in and out. Save writes each image's data first, then its larger tag values, then the
 * directory, and patches the previous four-byte link to point at it. Compressed data are unpacked
 * and repacked only when samples must change byte order.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.TiffTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The images (directories) of a TIFF file with their tags and strip or tile data, as they are in
 * the file. {@link #save(ImageOutputStream)} writes them as a new file with the offsets rewritten.
 */
public class TiffFile {
    /**
     * Strip and tile location tags; save drops their source values and writes the new positions
     * instead.
     */
    private static final int STRIP_OFFSETS = 273;
    private static final int STRIP_BYTE_COUNTS = 279;
    private static final int TILE_OFFSETS = 324;
    private static final int TILE_BYTE_COUNTS = 325;
    // tags that point into the source file and are not carried over
    private static final int[] FILE_OFFSET_TAGS = {288, 289, 330, 513, 514, 34665, 34853, 40965};

    private final List<Image> images = new ArrayList<Image>();

    /**
     * One directory of a TIFF file: its tags (values most significant byte first) and its strips or
     * tiles as stored.
     */
    public static final class Image {
        /**
         * Byte order of the source file; save compares it with the output order to decide whether
         * samples need swapping.
         */
        private final TiffByteOrder order;
        private final List<TiffTag> tags = new ArrayList<TiffTag>();
        /**
         * One byte array per strip or tile, in the order of the offsets tag.
         */
        private byte[][] chunks;
        /**
         * True when the directory has TileOffsets; the tile tags are then used for both offsets
         * and byte counts.
         */
        private boolean tiled;

        Image(TiffByteOrder order) {
            this.order = order;
        }

        public TiffTag getTag(int id) {
            for (TiffTag tag : tags)
                if (tag.getID() == id)
                    return tag;
            return null;
        }
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Reads every directory of the file with its data, and adds them to the images.
     */
    public void read(ImageInputStream iis) throws IOException {
        iis.seek(0);
        int b0 = iis.read();
        int b1 = iis.read();
        // The first byte sets the order and the second must match it; the check runs after the
        // order is set so that 42 reads correctly.
        TiffByteOrder order = b0 == 'M' ? TiffByteOrder.MAC : TiffByteOrder.INTEL;
        iis.setByteOrder(order == TiffByteOrder.MAC ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        if (b0 != b1 || (b0 != 'M' && b0 != 'I') || iis.readUnsignedShort() != 42)
            throw new IOException("Not a TIFF file");
        long offset = iis.readUnsignedInt();
        while (offset != 0) {
            iis.seek(offset);
            Image image = new Image(order);
            int entries = iis.readUnsignedShort();
            for (int i = 0; i < entries; i++) {
                int id = iis.readUnsignedShort();
                int type = iis.readUnsignedShort();
                long count = iis.readUnsignedInt();
                // Each entry is 12 bytes and its last 4 hold either the value or its offset; next
                // points past them.
                long next = iis.getStreamPosition() + 4;
                // Count times type size: 3 SHORTs take 6 bytes, more than 4, so they are read from
                // the offset stored in the entry.
                byte[] data = new byte[(int) (count * typeSize(type))];
                if (data.length > 4)
                    iis.seek(iis.readUnsignedInt());
                iis.readFully(data);
                iis.seek(next);
                // Kept values are swapped to most-significant-first order, so an INTEL SHORT
                // stored as 00 01 is kept as 01 00.
                if (Arrays.stream(FILE_OFFSET_TAGS).noneMatch(t -> t == id))
                    image.tags.add(new TiffTag(id, type, (int) count, swap(data, type, order)));
            }
            // Read before the strip or tile data, because loading that data moves the stream away
            // from the end of the directory.
            offset = iis.readUnsignedInt();
            image.tiled = image.getTag(TILE_OFFSETS) != null;
            TiffTag offsets = image.getTag(image.tiled ? TILE_OFFSETS : STRIP_OFFSETS);
            TiffTag counts = image.getTag(image.tiled ? TILE_BYTE_COUNTS : STRIP_BYTE_COUNTS);
            // The offsets tag and the counts tag must both be present and hold the same number of
            // values.
            image.chunks = new byte[offsets.getCount()][];
            for (int i = 0; i < image.chunks.length; i++) {
                image.chunks[i] = new byte[(int) value(counts, i)];
                iis.seek(value(offsets, i));
                iis.readFully(image.chunks[i]);
            }
            images.add(image);
        }
    }

    /**
     * Writes the images as a new file, in the byte order of the first image. The strip and tile
     * data are copied as they are; 16- and 32-bit samples of the other byte order are swapped, those of
     * Deflate and PackBits data unpacked and packed again.
     */
    public void save(ImageOutputStream ios) throws IOException {
        // An empty list still gives a valid header, in MAC order with a zero first-directory
        // offset.
        TiffByteOrder order = images.isEmpty() ? TiffByteOrder.MAC : images.get(0).order;
        ios.setByteOrder(order == TiffByteOrder.MAC ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        ios.writeBytes(order == TiffByteOrder.MAC ? "MM" : "II");
        ios.writeShort(42);
        long link = ios.getStreamPosition();
        ios.writeInt(0);
        for (Image image : images) {
            TiffTag bits = image.getTag(258), compression = image.getTag(259);
            int packing = compression == null ? 1 : (int) value(compression, 0);
            // sample becomes bytes per sample (2 for 16 bits) only when the orders differ,
            // BitsPerSample (258) exists and Compression (259) is none, Deflate or PackBits;
            // otherwise it is 1.
            int sample = image.order == order || bits == null || packing != 1 && packing != 8 && packing != 32946
                    && packing != 32773 ? 1 : (int) value(bits, 0) / 8;
            long[] offsets = new long[image.chunks.length];
            long[] counts = new long[image.chunks.length];
            for (int i = 0; i < offsets.length; i++) {
                // Only 2- and 4-byte samples are unpacked, swapped as SHORTs or LONGs and packed
                // again, while 8-bit data are copied; pack's row length is width times sample, so
                // 100 pixels of 16 bits give 200 bytes.
                byte[] chunk = sample == 2 || sample == 4 ? pack(swap(unpack(image.chunks[i], packing), sample == 2 ? 3 : 4,
                        TiffByteOrder.INTEL), packing, (int) value(image.getTag(image.tiled ? 322 : 256), 0) * sample) : image.chunks[i];
                offsets[i] = ios.getStreamPosition();
                counts[i] = chunk.length;
                ios.write(chunk);
            }
            int offsetsId = image.tiled ? TILE_OFFSETS : STRIP_OFFSETS;
            int countsId = image.tiled ? TILE_BYTE_COUNTS : STRIP_BYTE_COUNTS;
            List<TiffTag> tags = new ArrayList<TiffTag>();
            // The old location tags are dropped and rebuilt from the positions just written.
            for (TiffTag tag : image.tags)
                if (tag.getID() != offsetsId && tag.getID() != countsId)
                    tags.add(tag);
            tags.add(longTag(offsetsId, offsets));
            tags.add(longTag(countsId, counts));
            tags.sort(Comparator.comparingInt(TiffTag::getID));

            long[] valueOffsets = new long[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                TiffTag tag = tags.get(i);
                // Values over 4 bytes go before the directory, each at an even position, and those
                // positions are kept for the entries.
                if (tag.getData().length > 4) {
                    align(ios);
                    valueOffsets[i] = ios.getStreamPosition();
                    ios.write(swap(tag.getData(), tag.getType(), order));
                }
            }
            align(ios);
            long ifd = ios.getStreamPosition();
            // Patches the header's or previous directory's link with this directory's position,
            // then returns there to write it.
            ios.seek(link);
            ios.writeInt((int) ifd);
            ios.seek(ifd);
            ios.writeShort(tags.size());
            for (int i = 0; i < tags.size(); i++) {
                TiffTag tag = tags.get(i);
                ios.writeShort(tag.getID());
                ios.writeShort(tag.getType());
                ios.writeInt(tag.getCount());
                if (tag.getData().length > 4) {
                    ios.writeInt((int) valueOffsets[i]);
                } else {
                    ios.write(swap(tag.getData(), tag.getType(), order));
                    // Short values are padded with zeros to fill the four-byte field.
                    ios.write(new byte[4 - tag.getData().length]);
                }
            }
            link = ios.getStreamPosition();
            ios.writeInt(0);
        }
        ios.flush();
    }

    /**
     * @return the bytes of Deflate (8, 32946) or PackBits (32773) data, other data as they are
     */
    private static byte[] unpack(byte[] data, int compression) throws IOException {
        if (compression == 8 || compression == 32946)
            return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        if (compression != 32773)
            return data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; ) {
            // A header n of 0 to 127 copies n + 1 literal bytes; -1 to -127 repeats the next byte
            // 1 - n times, so FE AA gives AA AA AA; -128 is skipped.
            int n = data[i++];
            if (n >= 0) {
                out.write(data, i, n + 1);
                i += n + 1;
            } else if (n != -128) {
                for (int k = 0; k <= -n; k++)
                    out.write(data[i]);
                i++;
            }
        }
        return out.toByteArray();
    }

    /**
     * Packs bytes again as {@link #unpack} found them: Deflate, or PackBits as literal runs that end
     * at the end of each row of the given length.
     */
    private static byte[] pack(byte[] data, int compression, int row) throws IOException {
        if (compression == 1)
            return data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (compression == 32773) {
            // Rows are cut into literal runs of at most 128 bytes: a 300-byte row gives headers
            // 127, 127 and 43.
            for (int i = 0; i < data.length; i += row)
                for (int j = i, end = Math.min(i + row, data.length); j < end; j += 128) {
                    out.write(Math.min(128, end - j) - 1);
                    out.write(data, j, Math.min(128, end - j));
                }
        } else {
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
                deflater.write(data);
            }
        }
        return out.toByteArray();
    }

    private static void align(ImageOutputStream ios) throws IOException {
        if ((ios.getStreamPosition() & 1) != 0)
            ios.write(0);
    }

    private static TiffTag longTag(int id, long[] values) {
        byte[] data = new byte[values.length * 4];
        // Writes each value as four bytes, most significant first, matching the in-memory tag
        // order; type 4 is LONG.
        for (int i = 0; i < values.length; i++)
            for (int b = 0; b < 4; b++)
                data[i * 4 + b] = (byte) (values[i] >> (24 - 8 * b));
        return new TiffTag(id, 4, values.length, data);
    }

    private static long value(TiffTag tag, int index) {
        int size = typeSize(tag.getType());
        // Tag data are always most significant byte first here, so MAC order is used whatever the
        // file's order, for SHORT and LONG tags alike.
        return TiffNumber.readValue(null, tag.getData(), index * size, size, TiffByteOrder.MAC);
    }

    /**
     * Bytes per value of a TIFF field type; types 1, 2, 6 and 7, and any unknown type, count as 1.
     */
    private static int typeSize(int type) {
        switch (type) {
            case 3: case 8:
                return 2;
            case 4: case 9: case 11: case 13:
                return 4;
            case 5: case 10: case 12: case 16: case 17: case 18:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Turns values of the type from INTEL to MAC order or back; MAC order is left as it is.
     */
    private static byte[] swap(byte[] data, int type, TiffByteOrder order) {
        // RATIONAL and SRATIONAL (5, 10) are pairs of 4-byte numbers, so they are swapped in
        // 4-byte steps rather than 8.
        int size = type == 5 || type == 10 ? 4 : typeSize(type);
        // Swapping is its own inverse, so the same call turns INTEL into MAC on read and MAC into
        // INTEL on save.
        if (order == TiffByteOrder.MAC || size == 1)
            return data;
        byte[] swapped = new byte[data.length];
        for (int i = 0; i + size <= data.length; i += size)
            for (int b = 0; b < size; b++)
                swapped[i + b] = data[i + size - 1 - b];
        return swapped;
    }
}
