/*
 * Reads a TrueType font's offset table, table directory and name table from an ImageInputStream,
 * and decodes every name record's string. parse fills instance fields that it first clears. A
 * parser can be reused, but it holds only the latest font. Lookups and table loaders need parse to
 * have set the offset table, and they take the stream again because table bodies are read only on
 * request, at their directory offsets. getTableDirectoryAs restores the stream position after each
 * table it loads, and the metric and glyph-location helpers build on it.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TrueTypeParser {
    private OffsetTable offsetTable;
    /**
     * Built once and only cleared by reset, so a list returned by a getter is emptied and refilled
     * by the next parse.
     */
    private TableDirectoryList tableDirectories = new TableDirectoryList();
    private NameRecordList nameRecords = new NameRecordList();
    /**
     * Set while walking the directory to each entry whose isNameEntry is true, so if several
     * match, the last one wins.
     */
    private TableDirectory nameDirectory = null;
    private NameTableHeader nameTableHeader = null;
    /**
     * Holds the first record whose platformID is 1 or 3 and whose nameID is 1. Records for
     * platform 0 are never chosen here or in the three fields below.
     */
    private NameRecord fontFamily;
    private NameRecord fontSubfamily;
    private NameRecord fontFullName;
    private NameRecord fontPostScriptNameRecord;

    public final OffsetTable getOffsetTable() {
        return offsetTable;
    }

    public final TableDirectoryList getTableDirectories() {
        return tableDirectories;
    }

    public final TableDirectory getNameDirectory() {
        return nameDirectory;
    }

    public final NameTableHeader getNameTableHeader() {
        return nameTableHeader;
    }

    public final NameRecordList getNameRecords() {
        return nameRecords;
    }

    public final NameRecord getFontFamily() {
        return fontFamily;
    }

    public final NameRecord getFontSubfamily() {
        return fontSubfamily;
    }

    public final NameRecord getFontFullName() {
        return fontFullName;
    }

    public final NameRecord getFontPostScriptNameRecord() {
        return fontPostScriptNameRecord;
    }

    /**
     * Picks one of two charset names by the flag. A charset the JVM lacks becomes an
     * IllegalArgumentException, so callers need handle no checked exception.
     */
    private static String decodeString(byte[] stringBytes, boolean unicode) {
        try {
            return new String(stringBytes, unicode ? STRINGS[25] : STRINGS[24]);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(STRINGS[23]);
        }
    }

    /**
     * Runs first in every parse, so a failed parse leaves no fields from an earlier font.
     * offsetTable can still be set when parse returns false.
     */
    private void reset() {
        offsetTable = null;
        tableDirectories.clear();
        nameRecords.clear();
        nameDirectory = null;
        nameTableHeader = null;

        fontFamily = null;
        fontSubfamily = null;
        fontFullName = null;
        fontPostScriptNameRecord = null;
    }
    public boolean parse(ImageInputStream iios) throws IOException {
        if (iios == null)
            throw new IllegalArgumentException(STRINGS[33]);
        reset();
        // Always starts from byte zero, whatever position the caller left the stream at.
        iios.seek(0);
        offsetTable = OffsetTable.fromStream(iios);
        if (offsetTable == null)
            return false;
        // Only version 1.0 offset tables are walked. Any other version returns false, with only
        // offsetTable filled.
        if (offsetTable.majorVersion == 1 && offsetTable.minorVersion == 0) {
            // The directory entries follow the 12-byte offset table.
            iios.seek(12);
            for(int i = 0; i < offsetTable.tableCount; ++i) {
                TableDirectory table = TableDirectory.fromStream(iios);
                if (table == null)
                    return false;
                if (table.isNameEntry())
                    nameDirectory = table;
                tableDirectories.add(table);
            }
            // Without a name table entry nothing more can be read, so parse fails even though the
            // directory list is filled.
            if (nameDirectory == null)
                return false;
            // The mask reads the 32-bit offset as unsigned. For example, an int of -2147483648
            // becomes 2147483648 rather than a negative seek.
            iios.seek(nameDirectory.offset & 0xFFFFFFFFL);
            nameTableHeader = NameTableHeader.fromStream(iios);
            if (nameTableHeader == null)
                return false;
            for(int i = 0; i < nameTableHeader.nrCount; ++i) {
                NameRecord nameRecord = NameRecord.fromStream(iios);
                if (nameRecord == null)
                    return false;
                nameRecords.add(nameRecord);
                // Keeps the place just past this record, because the string lives elsewhere and
                // the next record must be read from here.
                long position = iios.getStreamPosition();
                // String offsets count from the name table's storage area. For example, a name
                // table at 4096, a storageOffset of 30 and a stringOffset of 10 give 4136.
                long stringStart = (nameDirectory.offset & 0xFFFFFFFFL) + (nameRecord.stringOffset & 0xFFFFFFFFL)
                                + (nameTableHeader.storageOffset & 0xFFFFFFFFL);
                // length() may be -1 when the stream does not know its size. Then only the
                // negative-length test applies.
                long streamLength = iios.length();
                if (nameRecord.stringLength < 0
                        || (streamLength >= 0 && stringStart + nameRecord.stringLength > streamLength))
                    return false;
                iios.seek(stringStart);
                byte[] stringBytes = new byte[nameRecord.stringLength];
                // A short read, such as at end of stream, fails the whole parse rather than
                // decoding part of a string.
                if (iios.read(stringBytes, 0, stringBytes.length) != stringBytes.length)
                    return false;
                // Platform 0 (Unicode) and platform 3 with encoding 1 (Windows Unicode BMP) take
                // the unicode charset. Every other platform/encoding pair takes the other one.
                boolean unicode = false;
                if (nameRecord.platformID == 0) {
                    unicode = true;
                } else if (nameRecord.platformID == 3) {
                    if (nameRecord.encodingID == 1) {
                        unicode = true;
                    }
                }
                nameRecord.value = decodeString(stringBytes, unicode);
                // The null test keeps the first match, so a later platform 1 or 3 record with
                // nameID 1 never replaces an earlier one.
                if (fontFamily == null) {
                    if (nameRecord.platformID == 1 || nameRecord.platformID == 3) {
                        if (nameRecord.nameID == 1)
                            fontFamily = nameRecord;
                    }
                }
                if (fontSubfamily == null) {
                    if (nameRecord.platformID == 1 || nameRecord.platformID == 3) {
                        if (nameRecord.nameID == 2)
                            fontSubfamily = nameRecord;
                    }
                }
                if (fontFullName == null) {
                    if (nameRecord.platformID == 1 || nameRecord.platformID == 3) {
                        if (nameRecord.nameID == 4)
                            fontFullName = nameRecord;
                    }
                }
                if (fontPostScriptNameRecord == null) {
                    if (nameRecord.platformID == 1 || nameRecord.platformID == 3) {
                        if (nameRecord.nameID == 6)
                            fontPostScriptNameRecord = nameRecord;
                    }
                }
                // Returns to the record list so the loop reads the next record in sequence.
                iios.seek(position);
            }
            return true;
        }
        return false;
    }

    /**
     * Needs a non-null four-character tag and a prior parse. It compares against each entry's
     * tagString by exact, case-sensitive equality and returns null if none matches.
     */
    public TableDirectory getTableDirectory(String tag) {
        if (tag == null)
            throw new IllegalArgumentException(STRINGS[22]);
        if (tag.length() != 4)
            throw new IllegalArgumentException(STRINGS[21]);
        checkParsed();
        for (TableDirectory table : tableDirectories) {
            if (table.tagString.equals(tag))
                return table;
        }
        return null;
    }

    /**
     * Only tests offsetTable, which parse sets as soon as the offset table reads. It therefore
     * passes after a parse that failed later on.
     */
    private void checkParsed() {
        if(offsetTable ==  null)
            throw new IllegalArgumentException(STRINGS[34]);
    }

    public boolean containsTableDirectory(String tag) {
        return getTableDirectory(tag) != null;
    }

    /**
     * With no tags it returns true. It stops at the first missing tag.
     */
    public boolean containsAllTableDirectories(String... tags) {
        for (String tag : tags) {
            if (!containsTableDirectory(tag))
                return false;
        }
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public <T> T getTableDirectoryAs(ImageInputStream iios, String tag, Class<T> clazz) throws IOException {
        if (iios == null)
            throw new IllegalArgumentException(STRINGS[10]);

        checkParsed();
        TableDirectory tableDir = getTableDirectory(tag);
        if (tableDir == null)
            throw new IllegalArgumentException(STRINGS[9] + tag);
        long pos = iios.getStreamPosition();
        try {
            iios.seek(tableDir.offset & 0xFFFFFFFFL);
            Method method = clazz.getMethod(STRINGS[4], ImageInputStream.class);
            if (method == null)
                throw new IllegalArgumentException(STRINGS[8] + clazz.getName());
            Object o = method.invoke(null, iios);
            if (o != null && o.getClass() != clazz)
                throw new IllegalArgumentException(STRINGS[0] + clazz.getName()
                                                 + STRINGS[2] + o.getClass().getName());
            return clazz.cast(o);
        }
        catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(STRINGS[7] + clazz.getName() + STRINGS[1] + e.getMessage());
        }
        catch (InvocationTargetException e) {
            throw new IllegalArgumentException(STRINGS[5] + clazz.getName() + STRINGS[3] + e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(STRINGS[11] + clazz.getName() + STRINGS[6] + e.getMessage());
        }
        finally {
            // Runs on success and on every exception, so the caller's position is kept whatever
            // happens.
            iios.seek(pos);
        }
    }

    public HorizontalMetrics getHorizontalMetrics(ImageInputStream iios) throws IOException {
        // getTableDirectoryAs throws for a missing tag, so these null checks catch only a factory
        // that returned null.
        HorizontalHeader hhea = getTableDirectoryAs(iios, STRINGS[28], HorizontalHeader.class);
        if (hhea == null)
            return null;
        MaxProfile maxP = getTableDirectoryAs(iios, STRINGS[27], MaxProfile.class);
        if (maxP == null)
            return null;
        TableDirectory directory = getTableDirectory(STRINGS[26]);
        if (directory == null)
            return null;
        // Combines the metric count from the header table with the glyph count from the profile
        // table. The metrics table itself is passed only as a directory entry.
        return new HorizontalMetrics(iios, directory, hhea.numberOfHMetrics, maxP.numGlyphs);
    }

    public TTGlyphLocations getGlyphLocations(ImageInputStream iios) throws IOException {
        IndexToLocHeader loc = getTableDirectoryAs(iios, STRINGS[30], IndexToLocHeader.class);
        if (loc == null)
            return null;
        MaxProfile maxP = getTableDirectoryAs(iios, STRINGS[32], MaxProfile.class);
        if (maxP == null)
            return null;
        TableDirectory directory = getTableDirectory(STRINGS[31]);
        if (directory == null)
            return null;
        // In TrueType, format 0 stores short offsets and format 1 long offsets. Format 0 passes
        // true and format 1 false, and any other value throws.
        if (loc.indexToLocFormat == 0)
            return TTGlyphLocations.fromStream(iios, directory, maxP.numGlyphs, true);
        else if (loc.indexToLocFormat == 1)
            return TTGlyphLocations.fromStream(iios, directory, maxP.numGlyphs, false);
        throw new IllegalArgumentException(STRINGS[29] + loc.indexToLocFormat);
    }

    @SuppressWarnings("UnusedDeclaration")
    String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[15]);
        sb.append(STRINGS[17]).append(fontFamily).append("\n");
        sb.append(STRINGS[20]).append(fontSubfamily).append("\n");
        sb.append(STRINGS[16]).append(fontFullName).append("\n");
        sb.append(STRINGS[14]).append(offsetTable).append("\n");
        sb.append(STRINGS[13]).append(tableDirectories).append("\n");
        sb.append(STRINGS[19]).append(nameDirectory).append("\n");
        sb.append(STRINGS[18]).append(nameTableHeader).append("\n");
        sb.append(STRINGS[12]).append(nameRecords);

        return sb.toString();
    }

    private static final String[] STRINGS;

    // Literals are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Runs once at class load, decoding every entry into STRINGS in the same order, so each
        // index used above keeps its meaning.
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }
}
