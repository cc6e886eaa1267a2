/*
 * Holds the form, parsing and rendering objects a decoder shares, stored and read by integer id
 * through setValue and getValue, and builds the form data layer with its JavaScript context. A
 * static block checks the class loader for resources to decide whether `enabled` is set and
 * whether a glyph engine is loaded. When enabled, form data and form images come from classes
 * loaded by name, with a plain AcroFormData as the fallback. Ids not held here go to a form
 * handler once one is stored under id 39. The flags, creator and context object that initAcroForm
 * reads must be stored before init runs, because they are copied only at that moment.
 */
package org.jpedal.external;

import java.awt.image.BufferedImage;
import java.util.Map;
import org.jpedal.Decoder;
import org.jpedal.display.DisplayMode;
import org.jpedal.fonts.glyph.GlyphEngine;
import org.jpedal.objects.acroforms.AcroFormData;
import org.jpedal.objects.acroforms.creation.AcroFormCreator;
import org.jpedal.objects.acroforms.creation.AcroFormOptions;
import org.jpedal.objects.JavascriptContext;
import org.jpedal.objects.javascript.JavascriptHandler;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.OperatorTable;
import org.jpedal.parser.PageParser;
import org.jpedal.parser.ParserOptions;
import org.jpedal.parser.swing.SwingPageParser;
import org.jpedal.render.BaseDisplay;
import org.jpedal.render.DynamicRenderer;
import org.jpedal.utils.Log;

public class ObjectStore
{
    /**
     * Used both to look up resources in the static block and to load classes by name for form
     * data, form images and the glyph engine.
     */
    private static final ClassLoader loader = ObjectStore.class.getClassLoader();

    /**
     * Stays null unless the static block finds its resource and instantiates the class without an
     * exception.
     */
    private static GlyphEngine glyphEngine=null;

    private static final String decodedName, decodedKeyOne ;

    /**
     * Set once in the static block from a resource lookup; it gates reflective loading in
     * drawFormImage and initAcroForm and the ignoreErrors default in both constructors.
     */
    private static final boolean enabled;

    FormHandler formHandler;

    AcroFormCreator acroFormCreation;

    AcroFormData acroFormData;

    public static boolean debugMode;

    private DynamicRenderer renderer;

    FormObjectList parserState;

    private Object customObject;

    private Object fallbackValue;

    private Object extraObject;

    boolean ignoreErrors;

	private JavascriptContext javascriptContext;

    ValueHolder pageInfo;

    FieldStore fieldStore;

    PageLayout pageLayout;

    private boolean formFlag;

    private Map valueMap;

    RenderContext renderContext;

    ParseContext parseContext;

    StreamDecoder streamDecoder;

    private ScriptContext scriptContext;

    private ImageContext imageContext;

    Object contextObject;

    /**
     * Defaults to SWING, so the no-argument constructor and createParser both work in Swing terms
     * unless setMode or the other constructor changes it.
     */
    private Enum mode = DisplayMode.SWING;

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static GlyphEngine getGlyphEngine()
    {
        return glyphEngine;
    }

    /** Errors are ignored by default when the external forms support is present. */
    public ObjectStore()
    {
        // Without `enabled` the field keeps Java's default of false.
        if(enabled)ignoreErrors=true;
    }

    public ObjectStore(final DisplayMode mode)
    {
        this.mode = mode;

        if(enabled)ignoreErrors=true;
    }

    /**
     * registers the operator handlers with the parser, the marked content handler only if it has been set
     */
    public void registerOperators(final OperatorTable operatorTable)
    {
        // The first three entries are registered even if still null, so they must be stored
        // through setValue ids 1, 12 and 13 beforehand for the parser to get real handlers.
        operatorTable.register(-6, parserState);

        operatorTable.register(12, fieldStore);

        operatorTable.register(13, pageLayout);

        if(streamDecoder !=null)
            operatorTable.register(31, streamDecoder);
    }

    /**
     * pass values from external calls
     */
    public void setValue(final Object value, final int id) {

        // Each listed id casts the value to its field type, so a value of the wrong type throws
        // ClassCastException. For ids 28 and 29 a null value throws NullPointerException when the
        // Boolean is unboxed.
        switch(id){
            case -4:
                fallbackValue = value;
                break;

            case 1:
                parserState =(FormObjectList)value;
                break;

            case 3:
                acroFormCreation = (AcroFormCreator)value;
                break;

            case 4:
                customObject = value;
                break;

            case 6:
                extraObject = value;
                break;

            case 9:
                valueMap = (Map)value;
                break;

            case 11:
                contextObject = value;
                break;

            case 12:
                fieldStore =(FieldStore)value;
                break;

            case 13:
                pageLayout =(PageLayout)value;
                break;

            case 14:
                scriptContext = (ScriptContext)value;
                break;

            case 15:
                imageContext = (ImageContext)value;
                break;

            case 18 :
                renderContext = (RenderContext)value;
                break;

            case 19 :
                parseContext = (ParseContext)value;
                break;

            case 20 :
                renderer = (DynamicRenderer)value;
                break;

            case 21 :
                pageInfo = (ValueHolder)value;
                break;

            case 28 :
                ignoreErrors = (Boolean)value;
                break;

            case 29:
                formFlag=(Boolean)value;
                break;

            case 31:
                streamDecoder =(StreamDecoder)value;
                break;

            // Storing the handler here makes every later unknown id, for example 40, go to
            // formHandler.setObject instead of throwing.
            case 39:
                formHandler = (FormHandler)value;
                break;

            default :
                //anything not held here is passed on to the form handler
                if(formHandler!=null)
                    formHandler.setObject(value, id);
                else
                    throw new IllegalArgumentException(messages[5]+ id);

        }
    }

    /**
     * used to pass values to external uses
     */
    public Object getValue(final int id) {

        // Most ids return the field stored under the same id by setValue. Id 24 returns the same
        // map as id 9, and id 25 always yields null.
        switch(id){

            case -4:
                return fallbackValue;

            case 1:
                return parserState;

            case 3:
                // Reads through acroFormData, so it throws NullPointerException before init or
                // after reset.
                return acroFormData.getFormMode();

            case 4:
                return customObject;

            case 6:
                return extraObject;

            case 9:
                return valueMap;

            case 11:
                return contextObject;

            case 12:
                return fieldStore;

            case 13:
                return pageLayout;

            case 14:
                return scriptContext;

            case 15:
                return imageContext;

            case 18:
                return renderContext;

            case 19:
                return parseContext;

            case 20 :
                return renderer;

            case 21 :
                return pageInfo;

            case 24:
                return valueMap;

            case 31:
                return streamDecoder;

            // Ids 28, 29 and 39 can be stored by setValue but are not read back here. They fall
            // through to this branch like any unknown id.
            default :
                if(id==25)
                    return null;
                else if(formHandler!=null)
                    return formHandler.getObject(id);
                else
                    throw new IllegalArgumentException(messages[4]+ id);
        }
    }

    public JavascriptContext getJavascriptContext()
    {
        return javascriptContext;
    }

    public AcroFormCreator getAcroFormCreation() {
        return acroFormCreation;
    }

    /**
     * Disposes and drops the JavaScript context and the form data. Calling init again rebuilds
     * both; until then getValue(3) fails.
     */
    public void reset()
    {
        if(javascriptContext!=null)
            javascriptContext.dispose();

        javascriptContext=null;

        if(acroFormData!=null)
            acroFormData.dispose();

        acroFormData=null;
    }

    public AcroFormData getAcroFormData() {
        return acroFormData;
    }

    public void setJavascriptContext(final JavascriptContext context) {
        this.javascriptContext = context;
    }

    public void setIgnoreErrors(final boolean ignoreErrors){
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Builds default form options and delegates, so everything initAcroForm copies must already be
     * set.
     */
    public void init(final Object handler) {

        final AcroFormOptions formOptions = new AcroFormOptions();

        initAcroForm(handler, formOptions);
    }

    /**
     * draws the form image with the external form class when it is available
     */
    public static BufferedImage drawFormImage(final PdfObject pdfObject, final org.jpedal.io.ObjectStore currentPdfFile, final PdfObject XObject, final int width, final int height, final int pageNumber, final int imageCount, final float cropH) {

        // The form image class is loaded and instantiated on every call rather than cached.
        if(enabled) {
            try {
                final AcroFormData renderer = (AcroFormData) loader.loadClass(messages[1]).newInstance();
                return renderer.drawFormImage(pdfObject, currentPdfFile, XObject, width, height, pageNumber, imageCount, cropH );

            } catch (final Exception e1) {
                e1.printStackTrace();
                if (Log.isActive())
                    Log.print(messages[0] + e1);
            }
        }
        return null;
    }

    /**
     * Chooses the form data implementation, then copies the current ignoreErrors, formFlag and
     * creator into it. Later changes to those fields do not reach the existing acroFormData.
     */
    void initAcroForm(final Object handler, final AcroFormOptions formOptions) {
        if(enabled) {
            try {
                acroFormData = (AcroFormData)loader.loadClass(messages[3]).newInstance();
            } catch (final Exception e1) {

                e1.printStackTrace();
                if (Log.isActive())
                    Log.print(messages[2]+ e1);

                // A failed load still leaves a usable plain AcroFormData, so the configuration
                // steps below never see null.
                acroFormData = new AcroFormData();
            }
        }else
            acroFormData = new AcroFormData();

        //pass on flag
        acroFormData.setIgnoreErrors(ignoreErrors);

        acroFormData.setOptions(formOptions);

        acroFormData.setFormFlag(formFlag);

        // The creator stored under setValue id 3 is applied only if it was set before this call.
        if (acroFormCreation != null) {
            acroFormData.setFormCreator(acroFormCreation);
        }

        // The handler is cast unchecked, so anything that is not a JavascriptHandler throws
        // ClassCastException here, after acroFormData has already been replaced.
        javascriptContext = new JavascriptContext((JavascriptHandler) handler, acroFormData, contextObject);
    }

    public void setMode(final Enum mode) {
        this.mode = mode;
    }

    public Enum getMode() {
        return mode;
    }

    public boolean isUnsupported() {
        return false;
    }

    /**
     * sets a new display on the decoder
     */
	public void addRenderFilter(final Decoder filter) {
        // Replaces the decoder's current display with a new BaseDisplay that reuses the decoder's
        // own render data.
        filter.setDisplay(new BaseDisplay(1 , filter.getRenderData() ,false));
	}

	public PageParser createParser(final float customScaling, final ParserOptions conf) {
        // Returns a Swing parser whatever the stored mode is.
        return new SwingPageParser(customScaling, conf);
	}

    private static final String[] messages;

    /**
     * reverses the XOR applied to the stored strings
     */
    private static String decode(final String value) {
        // XOR is its own inverse, so the same per-position keys both encode and decode. The key
        // repeats every five characters: position 7 gives 7 % 5 = 2 and uses 85.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

    static{
        decodedName = decode("");
        decodedKeyOne = decode("");

        messages = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };

        // The glyph engine is attempted only when a marker resource is found; a failed load leaves
        // it null and logs the cause.
        if(loader.getResource(decode(""))!=null){

            try {
                glyphEngine = (GlyphEngine) loader.loadClass(decode("")).newInstance();
            } catch (final Exception e) {

                glyphEngine=null;

                if (Log.isActive())
                    Log.print(decode("")+ e);
            }
        }

        // Computed last, after messages is filled, so `enabled` depends only on whether this
        // resource is visible to the loader.
        enabled = loader.getResource(decode(""))!=null;
    }

}
