/*
 * Fills temporary folders with a small TrueType font and a non-font file, then checks that
 * FileSystemFontAggregator lists fonts from its directories, lists a font found in two folders
 * once, and follows directory removal. A second test builds the platform aggregator and checks its
 * directory list only on Linux.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixleza.fonts.FontInfo;
import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeParserTest;
import com.ixleza.shared.OperatingSystem;

/**
 * J20: fonts found in folders filled here with a TrueType font (the class loads with its hidden strings empty)
 */
class FileSystemFontAggregatorTest {

    @TempDir
    File dir;

    /**
     * Copies any Iterable into a list so sizes and indices can be asserted.
     */
    private static List<FontInfo> list(Iterable<FontInfo> fonts) {
        List<FontInfo> list = new ArrayList<>();
        fonts.forEach(list::add);
        return list;
    }

    @Test
    void fontsInFolders() throws Exception {
        File a = new File(dir, "a");
        File b = new File(dir, "b");
        a.mkdir();
        b.mkdir();
        // The same bytes go into both folders, so the duplicate check compares identical fonts.
        byte[] font = TrueTypeParserTest.tinyTrueType("Tiny Sans", "Tiny Sans Regular");
        Files.write(new File(a, "tiny.ttf").toPath(), font);
        // A non-font file that must not be listed; only one font appears.
        Files.write(new File(a, "readme.txt").toPath(), "no font".getBytes());
        Files.write(new File(b, "copy.ttf").toPath(), font);

        // A null and a missing folder are accepted alongside a, and neither adds a font.
        FileSystemFontAggregator aggregator = new FileSystemFontAggregator(a.getPath(), null, "/no/such/dir");
        List<FontInfo> fonts = list(aggregator.fonts());
        assertEquals(1, fonts.size());
        assertEquals("Tiny Sans", fonts.get(0).getFamilyName());
        assertEquals("Tiny Sans Regular", fonts.get(0).getFontName());

        // the same font in a second folder is listed once
        aggregator.addDirectories(b.getPath());
        // directories keeps insertion order and leaves out the null and the missing path.
        assertEquals(List.of(a.getPath(), b.getPath()), aggregator.directories());
        assertEquals(1, list(aggregator.fonts()).size());
        aggregator.removeDirectory(a.getPath());
        // With a removed, the remaining copy is reported with its absolute path in b.
        assertEquals(new File(b, "copy.ttf").getAbsolutePath(), list(aggregator.fonts()).get(0).getPath());
        aggregator.removeDirectory(b.getPath());
        // With no directories left, the iterator is empty at once.
        assertFalse(aggregator.fonts().iterator().hasNext());
    }

    @Test
    void osFoldersHidden() {
        // the OS font folders are hidden (FileSystemFontAggregator.java:45, 50-55, 77-80): on Linux every root is "", which
        // names the working directory, so that is the one folder scanned
        FileSystemFontAggregator aggregator = FileSystemFontAggregator.makeOSDependentAggregator();
        // Checked only on Linux; on other systems the test only constructs the aggregator.
        if (OperatingSystem.getOS() == OperatingSystem.Linux)
            assertEquals(List.of(new File("").getAbsolutePath()), aggregator.directories());
    }
}
