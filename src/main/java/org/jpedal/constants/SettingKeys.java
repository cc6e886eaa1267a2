/*
 * Integer constants used as keys of a settings map, one distinct value per setting from 1 to 18.
 */
package org.jpedal.constants;

/**
 * keys of the settings map given to ParserOptions
 */
public class SettingKeys {

    /**
     * Boxed Integers so they can be used directly as map keys; a new key needs a value not already
     * taken.
     */
    public static final Integer BACKGROUND_COLOR = 1, TEXT_COLOR = 2, BORDER_COLOR = 3, ALPHA = 4, SELECTION_COLOR = 5,
            INVISIBLE_TEXT = 6, TILE_SIZE = 7, FONT_FAMILIES = 8, CLIP_BOUNDS = 9, AUTO_FIT = 10, STRICT_MODE = 11,
            RENDER_OPTION = 12, STROKE_COLOR = 13, HIGHLIGHT_COLOR = 14, PARSER_OPTION = 15, TEXT_OPTION = 16,
            FONT_OPTION = 17, GLOBAL_OPTION = 18;
}
