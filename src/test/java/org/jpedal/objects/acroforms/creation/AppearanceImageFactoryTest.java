/*
 * Builds a one-page PDF in memory with PDFBox and reads it back through PdfObjectReader, then
 * checks what the appearance code and a form creator produce for its annotations. The page holds a
 * highlight, a note, a widget with its own normal appearance stream, and a grey note.
 * annotations() rebuilds the document on every call and replaces the static reader, so form() must
 * only be given a reference from the most recent annotations() call. The Annots order follows the
 * add calls: 0 highlight, 1 note, 2 widget, 3 grey note.
 */
package org.jpedal.objects.acroforms.creation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.io.RandomAccessSource;
import org.jpedal.objects.GraphicsStateParams;
import org.jpedal.objects.raw.FormObject;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.render.BaseDisplay;
import org.junit.jupiter.api.Test;

/**
 * J18: appearance images of a highlight and a note annotation, and the form-creator base,
 * on annotations of a PDF made with PDFBox and read with PdfObjectReader
 */
class AppearanceImageFactoryTest {

    /**
     * Shared by annotations() and form(). It is reassigned on each annotations() call, which is
     * why form() resolves references against the reader of the latest document only.
     */
    private static PdfObjectReader reader;

    /** annotations of the page: highlight, note, text widget with an appearance showing a literal, a hex and an escaped string (with a line continuation), grey note */
    private static List<?> annotations() throws Exception {
        // Objects are read afterwards only through the reader opened on the saved byte array,
        // never through the PDFBox document closed at the end of this block.
        try (PDDocument doc = new PDDocument()) {
            final PDPage page = new PDPage();
            doc.addPage(page);
            final PDAnnotationHighlight highlight = new PDAnnotationHighlight();
            // PDRectangle takes lower-left x, y, width and height, so the box runs 100..160 in x
            // and 200..220 in y. The quad below covers y 210..220, the top half, so image row 5 (y
            // 215) is coloured and row 15 (y 205) is not.
            highlight.setRectangle(new PDRectangle(100, 200, 60, 20));
            highlight.setQuadPoints(new float[]{100, 220, 160, 220, 100, 210, 160, 210});
            highlight.setColor(new PDColor(new float[]{1, 1, 0}, PDDeviceRGB.INSTANCE));
            final PDAnnotationText note = new PDAnnotationText();
            note.setRectangle(new PDRectangle(10, 10, 20, 20));
            final PDAnnotationWidget widget = new PDAnnotationWidget();
            widget.setRectangle(new PDRectangle(10, 50, 100, 20));
            final PDAppearanceStream normal = new PDAppearanceStream(doc);
            try (OutputStream out = normal.getCOSObject().createOutputStream()) {
                // The stream shows three strings: a literal, a three-byte hex string, and a
                // literal with octal escape \351 and escaped parentheses. That last literal ends
                // in a backslash before CR LF, which the PDF string rules treat as a line
                // continuation that adds nothing.
                out.write("/Tx <</MCID 0>> BDC BT /F1 12 Tf (Hello) Tj <5A6FEB> Tj (Caf\\351 \\(1\\)\\\r\n) Tj ET EMC".getBytes());
            }
            final PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.setNormalAppearance(normal);
            widget.setAppearance(ap);
            page.getAnnotations().add(highlight);
            page.getAnnotations().add(note);
            page.getAnnotations().add(widget);
            final PDAnnotationText greyNote = new PDAnnotationText();
            greyNote.setRectangle(new PDRectangle(40, 10, 20, 20));
            greyNote.setColor(new PDColor(new float[]{0.5f}, PDDeviceGray.INSTANCE));
            page.getAnnotations().add(greyNote);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            reader = new PdfObjectReader();
            reader.open(new RandomAccessSource(out.toByteArray()));
        }
        // From the catalogue the first page is reached through Pages then Kids[0]; its Annots
        // entries are only turned into loaded FormObjects by form().
        final PdfObject root = reader.locateObject(null);
        reader.loadObject(root);
        final PdfObject page = (PdfObject) ((List<?>) root.getDictionary("Pages").get("Kids")).get(0);
        return (List<?>) page.get("Annots");
    }

    /**
     * Builds a fresh FormObject from just the entry's reference and has the reader fill it, so
     * each call works on a newly loaded annotation.
     */
    private static FormObject form(final Object ref) {
        final FormObject form = new FormObject(((PdfObject) ref).getReference());
        reader.loadObject(form);
        return form;
    }

    @Test
    void highlightAppearanceDrawnWithMultiplyBlend() throws Exception {
        final FormObject highlight = form(annotations().get(0));
        final BufferedImage image = AppearanceImageFactory.createAppearanceImage(highlight);
        // The image takes the size of the annotation rectangle, 60 by 20.
        assertEquals(60, image.getWidth());
        assertEquals(20, image.getHeight());
        //translucent yellow over the quad (the top half of the box)
        assertEquals(0x80ffff00, image.getRGB(30, 5));
        assertEquals(0, image.getRGB(30, 15));

        // drawAppearance records its calls in display.items, each an array whose first element is
        // the call's name and whose further elements are its arguments.
        final BaseDisplay display = new BaseDisplay(1, null, false);
        AppearanceImageFactory.drawAppearance(form(annotations().get(0)), display, 1, 90);
        assertEquals("setGraphicsState", display.items.get(0)[0]);
        assertEquals(1111181679, display.items.get(0)[3]);
        final Object[] draw = display.items.get(2);
        assertEquals("drawImage", draw[0]);
        final org.jpedal.objects.GraphicsState gs = (org.jpedal.objects.GraphicsState) draw[3];
        // x is asserted as 120, 20 beyond the box's left edge of 100, and y as 220, the box's top
        // edge (200 + 20).
        assertEquals(100 + 20, gs.x);
        assertEquals(220, gs.y);
        assertEquals(1111314299, display.items.get(4)[3]);
    }

    @Test
    void noteIconIsBlockedByHiddenResourceName() throws Exception {
        //the icon file names are hidden (""): getResource("") is the package folder, ImageIO reads no
        //image from it and the recolour loop meets null (AppearanceImageFactory.java:189)
        final FormObject note = form(annotations().get(1));
        assertThrows(NullPointerException.class, () -> AppearanceImageFactory.createAppearanceImage(note));
        //a grey (one value) colour gets that far too
        final FormObject greyNote = form(annotations().get(3));
        assertThrows(NullPointerException.class, () -> AppearanceImageFactory.createAppearanceImage(greyNote));
    }

    @Test
    void formCreatorReadsAppearanceTextAndAddsBorder() throws Exception {
        // An empty anonymous subclass gives an instance that uses only BaseFormCreator's own
        // behaviour.
        final BaseFormCreator creator = new BaseFormCreator() {
        };
        final FormObject widget = form(annotations().get(2));
        // init runs first, with the widget and an ObjectStore over the same reader that loaded it.
        creator.init(new Object[]{widget, new Object[0]}, null, new GraphicsStateParams(), new ObjectStore(reader));
        // The text of all three Tj operators is joined with no separator: Hello, then the three
        // hex bytes as Zoë, then Café (1) from the escaped literal.
        assertEquals("HelloZo\u00ebCaf\u00e9 (1)", creator.getStringValue(widget));

        // The 3-wide image comes back 5 wide, so one pixel is added on each side. The source's
        // black pixel now sits at (1,1) and reads opaque, while the corner (0,0) reads 0. A null
        // image gives null back.
        final BufferedImage bordered = creator.addBorder(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB));
        assertEquals(5, bordered.getWidth());
        assertEquals(0, bordered.getRGB(0, 0));
        assertEquals(0xff000000, bordered.getRGB(1, 1));
        assertNull(creator.addBorder(null));

        // AcroFormCreator's type constants fall into families: a multi-line password counts as
        // text, a combo box as a choice, and a single-line text field not as a choice.
        assertTrue(BaseFormCreator.isTextType(AcroFormCreator.MULTI_LINE_PASSWORD));
        assertTrue(BaseFormCreator.isChoiceType(AcroFormCreator.COMBO_BOX) && !BaseFormCreator.isChoiceType(AcroFormCreator.SINGLE_LINE_TEXT));
    }
}
