/*
 * Builds a minimal TrueType font in memory and runs it through TrueTypeParser. It checks the
 * offset table, table directory and name records read before parse throws, and that the metric
 * readers throw. A second test runs the JDK's sRGB ICC profile through IccProfileParser, checking
 * the header fields it fills even though parse returns false, and readDate on a real and a zeroed
 * date.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.midlevel.iccparser.IccProfileParser;

/**
 * J20/J21 (midlevel): a TrueType font made here and the JDK's sRGB profile through their parsers as far as they go
 */
public class TrueTypeParserTest {

    /** a TrueType file with head, hhea, hmtx, maxp and a name table (family, subfamily, full and PostScript name) */
    public static byte[] tinyTrueType(String family, String fullName) {
        // Name IDs 1, 2, 4 and 6 are the family, subfamily, full name and PostScript name; the
        // PostScript name is the full name with spaces removed.
        String[] values = {family, "Regular", fullName, fullName.replace(" ", "")};
        int[] ids = {1, 2, 4, 6};
        ByteArrayOutputStream storage = new ByteArrayOutputStream();
        // A 6-byte header, 12 bytes per record, then 256 bytes for string storage; longer names
        // overflow the buffer.
        ByteBuffer name = ByteBuffer.allocate(6 + 12 * ids.length + 256);
        // Format 0, the record count, and the storage offset right after the records: 6 + 12 * 4 =
        // 54.
        name.putShort((short) 0).putShort((short) ids.length).putShort((short) (6 + 12 * ids.length));
        for (int i = 0; i < ids.length; i++) {
            byte[] s = values[i].getBytes(StandardCharsets.UTF_16BE);
            // Platform 3, encoding 1, language 0x409, then the name ID, the UTF-16BE byte length
            // and the offset into storage, which is the storage size before this string is added.
            name.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) ids[i])
                    .putShort((short) s.length).putShort((short) storage.size());
            storage.write(s, 0, s.length);
        }
        name.put(storage.toByteArray());
        // A TreeMap keeps the tags sorted, so the directory lists head, hhea, hmtx, maxp and name
        // in that order.
        Map<String, byte[]> tables = new TreeMap<>();
        // head: version 1.0, revision and checksum adjustment 0, the magic number, flags 0 and
        // 1000 units per em; the rest of its 54 bytes stay zero.
        tables.put("head", ByteBuffer.allocate(54).putInt(0x00010000).putInt(0).putInt(0).putInt(0x5F0F3CF5)
                .putShort((short) 0).putShort((short) 1000).array());
        // hhea: version 1.0 and, at byte 34, a count of one horizontal metric.
        tables.put("hhea", ByteBuffer.allocate(36).putInt(0x00010000).putShort(34, (short) 1).array());
        // hmtx: a single advance width of 500 with a zero left side bearing.
        tables.put("hmtx", ByteBuffer.allocate(4).putShort((short) 500).array());
        // maxp: version 0.5 with one glyph.
        tables.put("maxp", ByteBuffer.allocate(6).putInt(0x00005000).putShort((short) 1).array());
        tables.put("name", Arrays.copyOf(name.array(), name.position()));
        // Tables start after the 12-byte offset table and one 16-byte directory entry each: 12 +
        // 16 * 5 = 92.
        int offset = 12 + 16 * tables.size();
        int length = offset;
        for (byte[] table : tables.values())
            length += (table.length + 3) & ~3;
        ByteBuffer font = ByteBuffer.allocate(length);
        // sfnt version 1.0 and the table count; search range, entry selector and range shift are
        // left zero.
        font.putInt(0x00010000).putShort((short) tables.size()).putShort((short) 0).putInt(0);
        for (Map.Entry<String, byte[]> table : tables.entrySet()) {
            // Each entry is tag, checksum written as zero, offset and unpadded length.
            font.put(table.getKey().getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(offset)
                    .putInt(table.getValue().length);
            // The absolute put leaves the position alone, so directory entries keep following each
            // other while the table data goes to offset.
            font.put(offset, table.getValue());
            offset += (table.getValue().length + 3) & ~3;
        }
        return font.array();
    }

    @Test
    void trueTypeAsFarAsItGoes() throws Exception {
        ByteArrayImageInputStream in = new ByteArrayImageInputStream(tinyTrueType("Tiny Sans", "Tiny Sans Regular"));
        TrueTypeParser parser = new TrueTypeParser();
        // the name's charset is hidden (TrueTypeParser.java:62): the first name record stops the parse
        assertThrows(IllegalArgumentException.class, () -> parser.parse(in));
        // The offset table's 0x00010000 reads as major version 1.
        assertEquals(1, parser.getOffsetTable().majorVersion);
        assertEquals(5, parser.getTableDirectories().size());
        assertEquals("head", parser.getTableDirectories().get(0).tagString);
        assertEquals(4, parser.getNameTableHeader().nrCount);
        NameRecord first = parser.getNameRecords().get(0);
        assertEquals(3, first.platformID);
        assertEquals(1, first.nameID);
        // The first record is the family name, Tiny Sans: 9 UTF-16BE characters, which take 18
        // bytes.
        assertEquals(18, first.stringLength);
        assertTrue(parser.containsAllTableDirectories("hhea", "hmtx", "maxp"));
        // the metric tables' tags are hidden (lines 226, 239) and so is the readers' factory name (line 202)
        assertThrows(IllegalArgumentException.class, () -> parser.getHorizontalMetrics(in));
        assertThrows(IllegalArgumentException.class, () -> parser.getGlyphLocations(in));
        assertThrows(IllegalArgumentException.class,
                () -> parser.getTableDirectoryAs(in, "hhea", HorizontalHeader.class));
    }

    @Test
    void iccHeaderReadDeviceClassesHidden() throws Exception {
        // The JDK's built-in sRGB profile serves as a real ICC file.
        byte[] srgb = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        IccProfileParser parser = new IccProfileParser();
        // the supported device classes are hidden (IccProfileParser.java:167): no profile passes
        assertFalse(parser.parse(new ByteArrayImageInputStream(srgb)));
        // The header is filled even though parse returned false: monitor class, the acsp signature
        // and rendering intent 0.
        assertEquals("mntr", parser.getHeader().deviceClass);
        assertEquals("acsp", parser.getHeader().magic);
        assertEquals(0, parser.getHeader().renderingIntent);
        ByteArrayImageInputStream in = new ByteArrayImageInputStream(srgb);
        // Offset 24 is where the ICC header's 12-byte creation date starts.
        in.seek(24);
        DateTime[] date = new DateTime[1];
        // readDate reports success through its result and stores the parsed date in date[0].
        assertTrue(IccProfileParser.readDate(in, date));
        assertTrue(date[0].getYear() > 1990);
        assertFalse(IccProfileParser.readDate(new ByteArrayImageInputStream(new byte[12]), date)); // zero month and day
        // Twenty bytes, fewer than the 128-byte ICC header, also make parse return false.
        assertFalse(parser.parse(new ByteArrayImageInputStream(new byte[20])));
    }
}
