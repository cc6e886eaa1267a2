/*
 * Checks ConversionSettings and PopupStubs. setBounds stores its four values in a different order.
 * In single-file mode, validateFiles accepts an existing file but rejects a missing path and a
 * folder. PopupStubs.failObject must throw an AssertionError for the settings.
 */
package org.jpedal.examples.viewer.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jpedal.examples.viewer.objects.ConversionSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * V16 (issue 4): conversion settings checked, and the popup stubs that refuse them
 * (their messages are hidden strings, so empty).
 */
class PopupStubsTest {

    @Test
    void settingsAreCheckedAndStubsRefuse(@TempDir final Path dir) throws Exception {
        final ConversionSettings settings = new ConversionSettings();
        settings.setBounds(30, 40, 10, 20);
        // Given 30, 40, 10, 20, getBounds returns 10, 20, 30, 40: the last two arguments come
        // first.
        assertArrayEquals(new float[]{10, 20, 30, 40}, settings.getBounds());

        settings.setSingleFile(true);
        // An existing one-byte file is enough to pass.
        settings.setInputPath(Files.write(dir.resolve("in.pdf"), new byte[1]).toString());
        assertTrue(settings.validateFiles());
        settings.setInputPath(dir.resolve("missing.pdf").toString());
        assertFalse(settings.validateFiles());
        // A folder fails as well while single-file mode is on.
        settings.setInputPath(dir.toString());
        assertFalse(settings.validateFiles());

        assertThrows(AssertionError.class, () -> PopupStubs.failObject(settings));
    }
}
