/*
 * Holds the rendering and parsing settings for a PDF parser: some belong to each instance and
 * others are static and shared by every instance, including flags on other classes. A settings map
 * is applied by applySettings, which keeps the instance-level keys and passes the rest on to
 * applySetting. applyAllSettings sends every key to the shared branch. computeScaleFactor reads
 * system properties on each call and may write back into the auto-fit and tile-size settings
 * before it works out a fit-to-size scale. The class also keeps per-page caches of objects and
 * integer values, with a static initializer that builds a message table and sets match flags from
 * one system property.
 */
package org.jpedal.parser;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.constants.SettingKeys;
import org.jpedal.display.RenderState;
import org.jpedal.exception.PdfException;
import org.jpedal.external.ExternalHandler;
import org.jpedal.fonts.objects.FontFlags;
import org.jpedal.grouping.PageGrouping;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.PageContent;
import org.jpedal.parser.text.TextFlags;
import org.jpedal.render.RenderFlags;
import org.jpedal.utils.Log;

public class ParserOptions {

    public static float sharedFactor;

    public static float thresholdFactor=0.35f;

    /**
     * Read by index: entries 15, 16 and 18 are system property names used in computeScaleFactor,
     * and the other entries are prefixes for exception and log messages, so their positions must
     * not change.
     */
    final private static String[] STRINGS;

    public static boolean sharedSwitch, sharedToggle, sharedMarker;

    //set from the system property read in the static block
    public static boolean propertyMatchExact, propertyMatchPrefix, propertyMatchSecondPrefix, propertyMatchSecondExact;

    public static boolean globalOption;

    public static ExternalHandler handler;

    public static boolean primaryFlag, secondaryFlag;


    static{
        // Built once when the class loads, with each entry run through toMaskedChars and then
        // decode.
        STRINGS = new String[] {
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")),
                decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars("")), decode(toMaskedChars(""))
        };

        // Static initializers run in source order, so this sets again the value already given in
        // the field declaration.
        thresholdFactor=0.35f;

        globalOption=true;

        String name = decode(toMaskedChars(""));

        try {
            // If the property is not set, ret is null and the first equals call throws
            // NullPointerException, which the catch below logs, leaving all four match flags
            // false.
            String ret=System.getProperty(name);

            // These are else-if tests, so the first match wins and at most one of the four flags
            // is set; the exact test is checked before the prefix tests.
            if (ret.equals(decode(toMaskedChars("")))) {
                propertyMatchExact = true;
            } else if (ret.startsWith(decode(toMaskedChars("")))) {
                propertyMatchPrefix = true;
            } else if (ret.startsWith(decode(toMaskedChars("")))) {
                propertyMatchSecondPrefix = true;
            } else if (ret.equals(decode(toMaskedChars("")))) {
                propertyMatchSecondExact = true;
            }

        } catch (Exception e) {

            if (Log.isEnabled())
                Log.message(decode(toMaskedChars("")) + e.getMessage());

        }
        // Default highlight colour (RGB 10, 100, 170), used until a HIGHLIGHT_COLOR setting passed
        // through applySetting replaces it.
        highlightColor =new Color(0x0a,0x64,0xaa);
    }

    // masks the first character of single character values
    private static char[] toMaskedChars(String text){
        // Changes the array in place; the caller passes the result straight to decode.
        char[] chars = text.toCharArray();
        int length;
        // An array whose length is not one is returned unchanged; a one-character array leaves the
        // loop, because the while test is false, and has its first character XORed with 0x43
        // before decode applies its own key.
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x43;
        return chars;
    }

    // xors each character with a repeating five value key
    private static String decode(char[] chars){
        // Changes the given array in place, so the result depends on the array not being reused.
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key depends on position modulo 5, e.g. index 7 gives 7 % 5 = 2, so key 79.
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] ^= key;
            index++;
        }
        // Interning returns the pooled instance for equal text.
        return new String(chars).intern();
    }

    public int gridSpacing =10;

    private int renderMode =1;

    public int offsetX, offsetY;

    private boolean embedFonts =true;

    private boolean smoothing=true, clipEnabled;

    private int textRenderMode=1;

    public int getTextRenderMode() {
        return textRenderMode;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(int gridSpacing) {
        this.gridSpacing = gridSpacing;
    }

    public final void setOffset(int x, int y) {

        this.offsetX =x;
		this.offsetY=y;
    }

    public static Color highlightColor,strokeColor;

    /**
     * Package-private with white as the default; applySettings replaces it from a packed RGB
     * Integer, and the getter exposes it as a Paint.
     */
    Color backgroundColor = Color.WHITE;

    private RenderState renderer;
    private int[] clipBounds;
    /**
     * Shared by every instance and set only through applySetting; it is separate from the
     * per-instance clipBounds set by applySettings.
     */
    private static int[] sharedClipBounds;
    private int precision = 1;
    public Color textColor = Color.WHITE;
    public Color borderColor;
    public Color selectionColor ;
    public int alpha =255;
    boolean invisibleText;
    private Integer tileSize;
    /**
     * Each static default in this group is paired with an instance field below it; the instance
     * value wins when it is non-null, as in resolveAutoFit and computeScaleFactor.
     */
    private static String[] defaultFontFamilies;
    private String[] fontFamilies;
    private static Boolean defaultAutoFit;
    private Boolean autoFit;

    /**
     * Per-instance flag; the STRICT_MODE branch of applySetting writes ParserDefaults.strictMode
     * instead.
     */
    private Boolean strictMode = Boolean.FALSE;


    public boolean getClipEnabled() {
        return clipEnabled;
    }

    public void setClipEnabled(boolean clipEnabled) {
        this.clipEnabled = clipEnabled;
    }

    public boolean getEmbedFonts() {
        return embedFonts;
    }

    public boolean getSmoothing() {
        return smoothing;
    }

    public void setEmbedFonts(boolean embedFonts) {
        this.embedFonts = embedFonts;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setPrecision(int i)
    {
        precision = i;
    }

    public int getPrecision()
    {
        return precision;
    }

    public RenderState getRenderer() {
        return renderer;
    }

    public void setRenderer(RenderState renderer) {
        this.renderer = renderer;
    }


    public Color getTextColor() {
        return textColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public boolean isInvisibleText() {
        return invisibleText;
    }

    public Paint getBackgroundColor() {
        return backgroundColor;
    }

    public Boolean getStrictMode() {
        return strictMode;
    }

    public Integer getTileSize() {
        return tileSize;
    }

    public static int[] getSharedClipBounds() {
        return sharedClipBounds;
    }

    public int[] getClipBounds() {
        return clipBounds;
    }

    /**
     * Resolves in priority order: instance autoFit, then the shared defaultAutoFit, then FALSE.
     * For example, autoFit null with defaultAutoFit TRUE gives TRUE.
     */
    public Boolean resolveAutoFit() {
        Boolean fitEnabled = Boolean.FALSE;
        if (autoFit != null) {
            fitEnabled = autoFit;
        } else if (defaultAutoFit != null) {
            fitEnabled = defaultAutoFit;
        }

        return fitEnabled;
    }

    public float computeScaleFactor(int pageNumber, GraphicsStateParams currentGraphicsState) {

        // Sentinel returned when no target size is known or auto-fit is off.
        float scaleFactor= -2;

        //read in overrides set
        String autoScale = System.getProperty(STRINGS[15]);
        // set auto scale here (true or false)
        if (autoScale != null) {
            // The property overrides whichever level is active. If this instance has its own
            // autoFit it is replaced; otherwise the shared default changes, which affects every
            // instance that has no value of its own.
            if (autoFit != null) {
                autoFit = Boolean.parseBoolean(autoScale);
            } else {
                defaultAutoFit = Boolean.parseBoolean(autoScale);
            }
        }

        autoScale = System.getProperty(STRINGS[16]);
        if (autoScale != null) {
            try {
                // Same two-level rule as auto-fit; a value that does not parse as an integer is
                // logged and ignored, leaving the tile size unchanged.
                if (tileSize != null) {
                    tileSize = Integer.parseInt(autoScale);
                } else {
                    ParserDefaults.tileSize = Integer.parseInt(autoScale);
                }
            } catch (Exception e) {
                //log
                if (Log.isEnabled())
                    Log.message(STRINGS[17] + e.getMessage());
            }
        }

        // The target size comes from the system property first, then this instance's fontFamilies,
        // then the shared defaultFontFamilies; whatever the source, the entries are parsed as
        // width and height numbers.
        String desiredFontSize = System.getProperty(STRINGS[18]);
        String[] values = null;
        if (desiredFontSize != null) {
            values = desiredFontSize.split("");
        }

        if (values == null && fontFamilies != null) {
            values = fontFamilies;
        } else if (values == null) {
            values = defaultFontFamilies;
        }

        float width = 0;
        float height = 0;

        //allow for rotation
        if (values != null) {
            // Exactly two entries are needed, and any other count throws. A non-numeric entry
            // makes Float.parseFloat throw NumberFormatException, which is not caught here.
            if (values.length == 2) {
                // For rotations of 90 or 270 the target is swapped, so values {600, 800} give
                // width 800 and height 600 to match the turned page.
                if (currentGraphicsState.getRotation(pageNumber) == 90 || currentGraphicsState.getRotation(pageNumber) == 270) {
                    width = Float.parseFloat(values[1]);
                    height = Float.parseFloat(values[0]);
                } else {

                    width = Float.parseFloat(values[0]);
                    height = Float.parseFloat(values[1]);
                }
            } else {
                throw new RuntimeException(STRINGS[14]);
            }
        }

        float scaleToHere = 0;

        //calc new page size if required
        if (values != null) {

            //scale to fit width
            float pageWidth = currentGraphicsState.getPageWidth(pageNumber);
            float pageHeight = currentGraphicsState.getPageHeight(pageNumber);
            // The smaller of the width and height ratios is kept so the whole page fits. For
            // example, target 600x800 on a 612x792 page gives 600/612 ≈ 0.980 and 800/792 ≈ 1.010,
            // so 0.980 is used.
            scaleToHere = width / pageWidth;

            //make sure smaller if page Height larger
            float testScaleFactor = height / pageHeight;
            if (testScaleFactor < scaleToHere) {
                scaleToHere = testScaleFactor;
            }
        }
        // Resolved after the property override above, so a property set on this call already takes
        // effect.
        Boolean currentAutoFit = resolveAutoFit();

        //only use the computed value when sizes are set and auto fit is on
        if (values == null || !currentAutoFit) {
            return scaleFactor;
        }
        return scaleToHere;

    }

    public void setTextRenderMode(int textRenderMode) {
        this.textRenderMode = textRenderMode;
    }

    public void  setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    /**
     * Passed into each PageGrouping built by buildGrouping, so changing it affects only groupings
     * built afterwards.
     */
    private boolean enabled=true;

    public void enable(){
        this.enabled= true;
    }

    public boolean getEnabled(){
        return this.enabled;
    }


    /**
     * Returns null rather than throwing when there is no page content.
     */
    public PageGrouping buildGrouping(PageContent pageContent, GraphicsStateParams gsParams ) {
        if (pageContent == null)
            return null;

        return new PageGrouping(pageContent, gsParams, enabled);
    }

    public PageGrouping buildGrouping(int pageNumber, PageContent pageContent, GraphicsStateParams gsParams ) throws PdfException {

        // A page number of -1 is rejected before the null-content check, so it throws even when
        // pageContent is null.
        if(pageNumber==-1)
            throw (new RuntimeException(STRINGS[31]));
        else if(pageContent == null)
            return null;

        return new PageGrouping(pageContent, gsParams, enabled);
    }

    /**
     * apply parameters affecting non-static elements
     */
    public void applySettings(Map parameters) throws PdfException {

        // Keys are handled in the map's iteration order; if a key throws, the settings applied
        // before it stay in place.
        for (Object nextKey : parameters.keySet()) {

            if (nextKey instanceof Integer) {
                Integer key = (Integer) nextKey;
                Object value = parameters.get(key);

                // The instance-level colours come from an Integer packed RGB value through new
                // Color(int), e.g. 0xFF0000 gives red; any other value type throws PdfException.
                if (key.equals(SettingKeys.BACKGROUND_COLOR)) {
                    if (value instanceof Integer)
                        backgroundColor = new Color((Integer) value);
                    else
                        throw new PdfException(STRINGS[30]);
                } else if (key.equals(SettingKeys.TEXT_COLOR)) {
                    if (value instanceof Integer)
                        textColor = new Color((Integer) value);
                    else
                        throw new PdfException(STRINGS[23]);
                } else if (key.equals(SettingKeys.BORDER_COLOR)) {
                    if (value instanceof Integer)
                        borderColor = new Color((Integer) value);
                    else
                        throw new PdfException(STRINGS[29]);
                } else if (key.equals(SettingKeys.ALPHA)) {
                    if (value instanceof Integer)
                        alpha = (Integer) value;
                    else
                        throw new PdfException(STRINGS[28]);
                } else if (key.equals(SettingKeys.SELECTION_COLOR)) {
                    if (value instanceof Integer)
                        selectionColor = new Color((Integer) value);
                    else
                        throw new PdfException(STRINGS[24]);
                } else if (key.equals(SettingKeys.INVISIBLE_TEXT)) {
                    if (value instanceof Boolean)
                        invisibleText = (Boolean) value;
                    else
                        throw new PdfException(STRINGS[20]);
                } else if (key.equals(SettingKeys.TILE_SIZE)) {
                    if (value instanceof Integer)
                        tileSize = (Integer) value;
                    else
                        throw new PdfException(STRINGS[27]);
                } else if (key.equals(SettingKeys.FONT_FAMILIES)) {
                    if (value instanceof String[])
                        fontFamilies = (String[]) value;
                    else
                        throw new PdfException(STRINGS[19]);
                } else if (key.equals(SettingKeys.CLIP_BOUNDS)) {
                    if (value instanceof int[])
                        clipBounds = (int[]) value;
                    else
                        throw new PdfException(STRINGS[22]);
                } else if (key.equals(SettingKeys.AUTO_FIT)) {
                    if (value instanceof Boolean)
                        autoFit = (Boolean) value;
                    else
                        throw new PdfException(STRINGS[26]);
                } else if (key.equals(SettingKeys.STRICT_MODE)) {
                    if (value instanceof Boolean)
                        strictMode = (Boolean) value;
                    else
                        throw new PdfException(STRINGS[21]);
                } else {
                    // An Integer key not handled at instance level is treated as a shared setting,
                    // which changes static state for every instance.
                    applySetting(parameters, nextKey);
                }

            } else
                throw new PdfException(STRINGS[25] + nextKey);
        }

    }

    /**
     * read in parameters and decide if / to what they need to be applied
     */
    private static void applySetting(Map parameters, Object nextKey) throws PdfException {

        // Checks the key type again because applyAllSettings passes raw keys straight through
        // without checking them.
        Integer key;
        if (nextKey instanceof Integer) {
            key = (Integer) nextKey;
        } else {
            throw new PdfException(STRINGS[0] + nextKey);
        }
        Object value = parameters.get(key);

        // These branches write static fields, some of them on other classes, so they change
        // behaviour for every parser, not just one instance.
        if (key.equals(SettingKeys.RENDER_OPTION)) {
            if (value instanceof Boolean)
                RenderFlags.renderOption =(Boolean) value;
            else
                throw new PdfException(STRINGS[12]);
        } else if (key.equals(SettingKeys.STROKE_COLOR)) {
            // Unlike the instance colours in applySettings, the shared colours must be given as
            // Color objects, not packed Integers.
            if (value instanceof Color)
                strokeColor =(Color) value;
            else
                throw new PdfException(STRINGS[5]);
        } else if (key.equals(SettingKeys.HIGHLIGHT_COLOR)) {
            if (value instanceof Color)
                highlightColor =(Color) value;
            else
                throw new PdfException(STRINGS[13]);
        } else if (key.equals(SettingKeys.PARSER_OPTION)) {
            if (value instanceof Boolean)
                ParserFlags.parserOption =(Boolean) value;
            else
                throw new PdfException(STRINGS[9]);
        } else if (key.equals(SettingKeys.TEXT_OPTION)) {
            if (value instanceof Boolean)
                TextFlags.textOption =(Boolean) value;
            else
                throw new PdfException(STRINGS[6]);
        } else if (key.equals(SettingKeys.FONT_OPTION)) {
            if (value instanceof Integer)
                FontFlags.fontOption  =(Integer) value;
            else
                throw new PdfException(STRINGS[7]);
        } else if (key.equals(SettingKeys.GLOBAL_OPTION)) {
            if (value instanceof Boolean)
                globalOption =(Boolean) value;
            else
                throw new PdfException(STRINGS[1]);
        } else if (key.equals(SettingKeys.TILE_SIZE)) {
            if (value instanceof Integer)
                ParserDefaults.tileSize =(Integer) value;
            else
                throw new PdfException(STRINGS[2]);
        } else if (key.equals(SettingKeys.FONT_FAMILIES)) {
            if (value instanceof String[])
                defaultFontFamilies =(String[]) value;
            else
                throw new PdfException(STRINGS[4]);
        } else if (key.equals(SettingKeys.CLIP_BOUNDS)) {
            if (value instanceof int[])
                sharedClipBounds =(int[]) value;
            else
                throw new PdfException(STRINGS[3]);
        } else if (key.equals(SettingKeys.AUTO_FIT)) {
            if (value instanceof Boolean)
                defaultAutoFit =(Boolean) value;
            else
                throw new PdfException(STRINGS[11]);
        }else if (key.equals(SettingKeys.STRICT_MODE)) {
            if (value instanceof Boolean)
                ParserDefaults.strictMode =(Boolean) value;
            else
                throw new PdfException(STRINGS[10]);
        } else
            throw new PdfException(STRINGS[8] + key);

    }


    /**
     * Sends every key to the shared branch, so keys such as TILE_SIZE or AUTO_FIT set the static
     * defaults here rather than instance values.
     */
    public static void applyAllSettings(Map parameters) throws PdfException {

        for (Object nextKey : parameters.keySet()) {
            applySetting(parameters, nextKey);
        }
    }


    //objects and resources of the page being parsed, by type and name
    private final Map<Integer, Map<String, Object>> cachedObjects = new HashMap<>();

    /**
     * Keyed by the type number joined with the name as text; see cacheValue.
     */
    private final Map<String, Integer> cachedValues = new HashMap<>();

    public float[][] transform;

    public String currentLayer;

    /**
     * Two-level lookup, first by type and then by name; an unknown type returns null instead of
     * failing.
     */
    public Object getCachedObject(int type, String key) {
        Map<String, Object> objects = cachedObjects.get(type);
        return objects == null ? null : objects.get(key);
    }

    /**
     * A key stored with a null value counts as not cached, because only the result of the lookup
     * is tested.
     */
    public boolean isCached(int type, String key) {
        return getCachedObject(type, key) != null;
    }

    public void cacheObject(int type, String key, Object value) {
        // The inner map for a type is created on first use, and a later value for the same type
        // and name replaces the earlier one.
        cachedObjects.computeIfAbsent(type, k -> new HashMap<>()).put(key, value);
    }

    /**
     * Uses the same cache as getCachedObject, so resources and cached objects share one namespace.
     */
    public Object getResource(int type, String key) {
        return getCachedObject(type, key);
    }

    public void cacheValue(int type, int value, String key) {
        // The map key joins the number and the name as text, e.g. type 3 with key "F1" is stored
        // under "3F1"; note the parameter order puts the value before the key.
        cachedValues.put(type + key, value);
    }

    /**
     * Same as cacheValue, so states and cached values are stored in one map.
     */
    public void setState(int type, int value, String key) {
        cacheValue(type, value, key);
    }

}
