/*
 * Holds shared state and defaults for form creators. init stores the raw object, parameters,
 * action handler, resources and object store, and clears the field and value maps, so it must run
 * before the helpers that use them. Subclasses override paint, reset and getValue, which do
 * nothing here, and can use getStringValue, addBorder and the form-type tests.
 */
package org.jpedal.objects.acroforms.creation;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.JavascriptContext;
import org.jpedal.objects.acroforms.actions.ActionHandler;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.objects.raw.StreamReader;
import org.jpedal.render.DynamicRenderer;

public abstract class BaseFormCreator {

    public PdfObject rawObject;

    public GraphicsStateParams resources;
    protected ActionHandler actions;
    public ObjectStore reader;
    public Object[] params;

    public final Map fieldMap = new HashMap();
    public final Map valueMap = new HashMap();

    private static final String errorPrefix;

    static {
        // decode the stored message text
        int[] key = {4, 60, 83, 67, 77};
        char[] chars = "".toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        errorPrefix = new String(chars).intern();
    }

    public void paint(DynamicRenderer customImageHandler, JavascriptContext jsContext) {

    }

    /**
     * initialise basic elements
     */
    public void init(Object[] param, ActionHandler javascriptActions, GraphicsStateParams currentResources, ObjectStore local) {

        // param must hold a PdfObject at index 0 and an Object[] at index 1, or a
        // ClassCastException follows.
        rawObject = (PdfObject) param[0];
        params = (Object[]) param[1];

        actions = javascriptActions;

        resources = currentResources;

        reader = local;

        // Clearing the maps stops entries from an earlier init from carrying over.
        fieldMap.clear();
        valueMap.clear();
    }

    public void reset() {

    }

    public Object getValue(FormObject formObject, PdfObject pdfObject, int type) {
        return null;
    }

    /**
     * return actual value of field
     */
    protected String getStringValue(FormObject formObject) {
        // Reads a sub-dictionary of a dictionary on the field and returns its stream as text
        // through the store set in init. It returns null when the sub-dictionary is absent.
        PdfObject AP=formObject.getDictionary(4384);

        PdfObject NS=AP.getDictionary(30);

        if (NS != null) {
            return StreamReader.readText(reader, NS);
        }

        return null;
    }

    /**
     * copy the image into a new one with a 1 pixel transparent margin
     */
    protected BufferedImage addBorder(Image image) {

        if (image == null) {
            return null;
        }

        /**
         * create new image to work on
         */
        BufferedImage borderedImage = new BufferedImage(image.getWidth(null) + 2, image.getHeight(null) + 2, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) borderedImage.getGraphics();
        g.drawImage(image, 1, 1, null);

        g.dispose();

        return borderedImage;
    }

    public void unsupported(EnumSet one) {
        // Always throws, with the stored prefix followed by this object's toString.
        throw new RuntimeException(errorPrefix + this);
    }

    public static boolean isTextType(int formType) {
        return formType == AcroFormCreator.SINGLE_LINE_TEXT.intValue() || formType == AcroFormCreator.MULTI_LINE_TEXT.intValue() || formType == AcroFormCreator.SINGLE_LINE_PASSWORD.intValue() || formType == AcroFormCreator.MULTI_LINE_PASSWORD.intValue();
    }

    public static boolean isChoiceType(int formType) {
        return formType == AcroFormCreator.LIST.intValue() || formType == AcroFormCreator.COMBO_BOX.intValue();
    }

}
