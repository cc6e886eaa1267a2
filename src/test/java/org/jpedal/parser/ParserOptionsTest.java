/*
 * Applies settings maps to ParserOptions and checks where each value lands. Keys with an instance
 * field set that instance, other known keys set static shared fields, and applyAllSettings writes
 * shared defaults that ParserDefaults exposes. Wrong value types and unknown keys are refused with
 * PdfException. The static fields changed here stay changed for any later test in the same JVM.
 */
package org.jpedal.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Color;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.constants.SettingKeys;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.PageContent;
import org.junit.jupiter.api.Test;

/**
 * J19: parser settings applied from a settings map
 */
class ParserOptionsTest {

    @Test
    void settingsApplied() throws Exception {
        //the class loads (its decode loops once never ended on the hidden, empty strings)
        final ParserOptions options = assertTimeoutPreemptively(Duration.ofSeconds(10), ParserOptions::new);
        final Map<Object, Object> settings = new HashMap<>();
        // An int colour is read as 0xRRGGBB, so 0xff0000 comes back as Color.RED; a Color object
        // is accepted as it is for the highlight.
        settings.put(SettingKeys.TEXT_COLOR, 0xff0000);
        settings.put(SettingKeys.ALPHA, 128);
        settings.put(SettingKeys.CLIP_BOUNDS, new int[]{1, 2, 3, 4});
        settings.put(SettingKeys.AUTO_FIT, Boolean.TRUE);
        settings.put(SettingKeys.HIGHLIGHT_COLOR, Color.GREEN);
        options.applySettings(settings);
        assertEquals(Color.RED, options.getTextColor());
        assertEquals(128, options.getAlpha());
        assertArrayEquals(new int[]{1, 2, 3, 4}, options.getClipBounds());
        assertEquals(Boolean.TRUE, options.resolveAutoFit());
        //keys without an instance field go to the shared settings
        assertEquals(Color.GREEN, ParserOptions.highlightColor);

        final Map<Object, Object> shared = new HashMap<>();
        shared.put(SettingKeys.TILE_SIZE, 256);
        ParserOptions.applyAllSettings(shared);
        assertEquals(256, ParserDefaults.tileSize);

        //the hidden property name leaves the four property flags unset
        assertFalse(ParserOptions.propertyMatchExact || ParserOptions.propertyMatchPrefix);
    }

    @Test
    void wrongValuesAndKeysRefused() {
        final ParserOptions options = new ParserOptions();
        // A String where a colour is wanted, a String key and an Integer that is no SettingKeys
        // constant are each refused.
        assertThrows(PdfException.class, () -> options.applySettings(Map.of(SettingKeys.TEXT_COLOR, "red")));
        assertThrows(PdfException.class, () -> options.applySettings(Map.of("key", 1)));
        assertThrows(PdfException.class, () -> ParserOptions.applyAllSettings(Map.of(99, 1)));
        // A negative first argument makes buildGrouping throw a runtime exception, while the
        // two-argument form returns null when given null.
        assertThrows(RuntimeException.class, () -> options.buildGrouping(-1, new PageContent(), new GraphicsStateParams()));
        assertNull(options.buildGrouping(null, new GraphicsStateParams()));
    }

    @Test
    void scaleFactorBlockedByHiddenPropertyName() {
        //computeScaleFactor reads System.getProperty(STRINGS[15]); the name is hidden (""), which the
        //JDK refuses (ParserOptions.java:289)
        final GraphicsStateParams params = new GraphicsStateParams();
        assertThrows(IllegalArgumentException.class, () -> new ParserOptions().computeScaleFactor(1, params));
    }
}
