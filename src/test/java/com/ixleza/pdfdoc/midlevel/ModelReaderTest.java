/*
 * Builds a small PDF in memory with DocumentReaderTest.pdf and reads it back through one
 * DocumentReader. It checks that the catalog, viewer preferences, action chains, page tree,
 * annotations, a form field, name-tree and catalog destinations, fonts and a CalGray colour space
 * come out as typed model objects with the expected values. Many checks use assertSame, so they
 * rely on the reader returning the same instance for an object each time, whether reached through
 * the catalog or later through getObject by number. The last step checks that a wrongly typed
 * object fails with a PdfException naming the bad value.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;

import java.awt.Color;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class ModelReaderTest {
    /**
     * The first argument holds the trailer entries, and each later string becomes the next object
     * number from 1. So the catalog is 1, the pages node 2, the pages 3 and 4, the CalGray array
     * 15, the string-Rect annotation 16, the content streams 17 and 18, and the GoTo action 24.
     * Page 1's Annots list 5, 6, 7, 11 and 22, which is why index 3 below is the text field and
     * index 4 the circle.
     */
    static final byte[] FILE = DocumentReaderTest.pdf("/Root 1 0 R /ID [<00112233445566778899AABBCCDDEEFF> <00112233445566778899AABBCCDDEEFF>]",
            "<< /Type /Catalog /Pages 2 0 R /PageMode /UseThumbs /OpenAction 8 0 R /Names << /Dests 10 0 R >> /Dests << /Second [4 0 R /FitH 700] >>"
                    + " /ViewerPreferences << /NonFullScreenPageMode /UseOutlines /Direction /R2L /ViewArea /MediaBox /Duplex /DuplexFlipLongEdge /PrintPageRange [1 2] >> >>",
            "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [5 0 R 6 0 R 7 0 R 11 0 R 22 0 R] /Resources << /Font 19 0 R >>"
                    + " /Contents [17 0 R 18 0 R] >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 18 0 R >>",
            "<< /Type /Annot /Subtype /Text /Rect [10 10 30 30] /Contents (Note) /T (Ann) /Name /Comment /State (Accepted) >>",
            "<< /Type /Annot /Subtype /Stamp /Rect [50 50 150 100] /Name /Approved >>",
            "<< /Type /Annot /Subtype /Square /Rect [100 100 200 150] /IC [1 0 0] /BE << /S /C /I 1 >> >>",
            "<< /S /Named /N /NextPage /Next 9 0 R >>",
            "<< /S /JavaScript /JS (app.alert\\(1\\)) >>",
            "<< /Names [(First) [3 0 R /XYZ 72 720 0] (Second2) 12 0 R (Third) [1 /Fit]] >>",
            "<< /Type /Annot /Subtype /Widget /FT /Tx /Rect [10 200 200 220] /T (name) /Parent 14 0 R /V (John) /Ff 4097 /Q 1 /MaxLen 20 >>",
            "<< /D [4 0 R /Fit] >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /T (person) /Kids [11 0 R] >>",
            "[/CalGray << /WhitePoint [0.9505 1 1.089] /BlackPoint [0 0 0.5] /Gamma 2.2 >>]",
            "<< /Type /Annot /Subtype /Text /Rect (abc) >>",
            "<< /Length 2 >>\nstream\nq \nendstream", "<< /Length 2 >>\nstream\nQ \nendstream",
            "<< /F1 13 0 R /F2 20 0 R /F3 21 0 R >>",
            "<< /Type /Font /Subtype /TrueType /BaseFont /Arial >>",
            "<< /Type /Font /Subtype /Type0 /BaseFont /Mincho /Encoding /Identity-H /DescendantFonts [23 0 R] >>",
            "<< /Type /Annot /Subtype /Circle /Rect [0 0 10 10] >>",
            "<< /Type /Font /Subtype /CIDFontType2 /BaseFont /Mincho /CIDSystemInfo << /Registry (Adobe) /Ordering (Japan1) /Supplement 2 >> >>",
            "<< /S /GoTo /D [1 /FitV 30] /Next [9 0 R 8 0 R] >>");

    /**
     * All lookups go through a single reader, so instances fetched by getObject near the end can
     * be compared by identity with those reached from the catalog at the start.
     */
    @Test
    void readsModelObjects() {
        DocumentReader reader = new DocumentReader(new ByteArrayImageInputStream(FILE));
        Document catalog = reader.getCatalog();
        assertEquals(PageMode.USE_THUMBS, catalog.getPageMode());
        ViewerPreferences prefs = catalog.getViewerPreferences();
        assertEquals(PageMode.USE_OUTLINES, prefs.getNonFullScreenPageMode());
        assertEquals(MLReadingOrder.R2L, prefs.getDirection());
        assertEquals(MLViewBox.MEDIA_BOX, prefs.getViewArea());
        // The preferences carry no PrintArea key, so the CropBox default is what comes back.
        assertEquals(MLViewBox.CROP_BOX, prefs.getPrintArea());
        assertEquals(MLDuplexMode.DUPLEX_FLIP_LONG_EDGE, prefs.getDuplex());
        assertArrayEquals(new int[] {1, 2}, prefs.getPrintPageRange());

        // Object 8's Next is a single reference, yet getNext still gives a list; its one element
        // is object 9, whose JS string had escaped parentheses that are unescaped when read.
        NamedAction open = (NamedAction) catalog.getOpenAction();
        assertEquals("NextPage", open.getN());
        assertEquals("app.alert(1)", ((JavaScriptAction) open.getNext().get(0)).getJS());

        PdfPage page1 = (PdfPage) catalog.getPages().getKids().get(0);
        PdfPage page2 = (PdfPage) catalog.getPages().getKids().get(1);
        assertSame(catalog.getPages(), page2.getParent());
        TextAnnotation text = (TextAnnotation) page1.getAnnots().get(0);
        assertEquals("Note", text.getContents());
        assertEquals("Ann", text.getT());
        assertEquals("Comment", text.getName());
        // Rect [10 10 30 30] gives a width of 30 - 10 = 20.
        assertEquals(20, text.getRect().width);
        assertEquals("Approved", ((StampAnnotation) page1.getAnnots().get(1)).getName());
        ShapeAnnotation square = (ShapeAnnotation) page1.getAnnots().get(2);
        assertEquals(AnnotationSubType.SQUARE, square.getSubtype());
        // IC [1 0 0] is full red with no green or blue, which equals Color.RED.
        assertEquals(Color.RED, square.getIC());
        assertEquals("C", square.getBE().getS());
        ShapeAnnotation circle = (ShapeAnnotation) page1.getAnnots().get(4);
        // Square and Circle share ShapeAnnotation; only the circle subtype reports
        // getDrawAsEllipse as true.
        assertTrue(circle.getSubtype() == AnnotationSubType.CIRCLE && circle.getDrawAsEllipse() && !square.getDrawAsEllipse());
        // content given as an array of streams and as one stream
        assertEquals("q Q ", new String(page1.getContents().get(0).buildDecodableStream().toByteArray())
                + new String(page1.getContents().get(1).buildDecodableStream().toByteArray()));
        // Page 2 names stream 18 alone and page 1 names it second, and both resolve to the same
        // stream object.
        assertSame(page1.getContents().get(1), page2.getContents().get(0));

        TextField field = (TextField) page1.getAnnots().get(3);
        assertEquals("John", field.getV());
        assertEquals(20, field.getMaxLen());
        assertEquals(TextJustification.CENTERED, field.getQ());
        // Ff 4097 is 4096 + 1: bit 1 gives READ_ONLY and bit 13 (value 4096) gives MULTILINE,
        // while Q 1 maps to CENTERED.
        assertEquals(EnumSet.of(FormFieldFlag.READ_ONLY, FormFieldFlag.MULTILINE), field.getFf());
        // The full name joins the parent's T (person) and the widget's own T (name) with a dot.
        assertEquals("person.name", field.getFieldFullName());

        // The Dests name tree stores key and value pairs in one flat array; First is an explicit
        // array on object 3 with XYZ and top 720.
        ExplicitDestination first = catalog.getNames().getDests().lookUp("First");
        assertEquals(FitMode.XYZ, first.getFitMode());
        assertEquals(720.0, first.getTop().get());
        assertSame(page1, first.getPage().getPage());
        // Second2 is an indirect dictionary whose D array points at object 4. Third gives the page
        // as the integer 1, which resolves to the second page, so page numbers count from zero.
        assertSame(page2, catalog.getNames().getDests().lookUp("Second2").getPage().getPage());
        assertSame(page2, catalog.getNames().getDests().lookUp("Third").getPage().getPage());
        // A destination given only by name is resolved against the catalog. Second exists only in
        // the catalog's own Dests dictionary, and its page comes back as page 2's source proxy
        // rather than the page itself.
        ExplicitDestination named = new ExplicitDestination(new PdfName("Second"), reader, null);
        ExplicitDestination second = named.flattenNamedDestination(catalog);
        assertEquals(FitMode.FitH, second.getFitMode());
        assertEquals(700.0, second.getTop().get());
        assertSame(page2.getSourceProxy(), second.getPage());

        // the Font category is given by reference
        PdfIndirectObject f1 = (PdfIndirectObject) page1.getResource(ResourceType.FONT, "F1");
        // The font is fetched by the object number taken from the reference under F1, asking the
        // reader for a PdfFont.
        PdfFont font = (PdfFont) reader.getObject(f1.getId(), 0, PdfFont.class);
        // PdfFont.initializePdfProperties looks for a hidden key (lookupStrings[0]) and clears the Encoding it read
        assertNull(font.getEncoding());
        assertEquals("Helvetica", font.getUsefulFontName());
        StringBuilder subtypes = new StringBuilder(font.getSubtype().name());
        // Objects 20, 21 and 23 are the TrueType, Type0 and CIDFontType2 fonts, read the same way;
        // the enum names print in upper case with underscores.
        for (int id : new int[] {20, 21, 23})
            subtypes.append(' ').append(((PdfFont) reader.getObject(id, 0, PdfFont.class)).getSubtype());
        assertEquals("TYPE1 TRUE_TYPE TYPE0 CID_FONT_TYPE2", subtypes.toString());
        // CIDSystemInfo is not a modelled font property, so it is kept among the extra entries as
        // a raw PdfDictionary.
        PdfDictionary cidInfo = (PdfDictionary) ((PdfFont) reader.getObject(23, 0, PdfFont.class)).getExtraEntries().get("CIDSystemInfo");
        assertEquals("Japan1", ((PdfLiteralString) cidInfo.get("Ordering")).getValue());

        // a page-number destination read after the catalog is bound to its page as during the catalog's load
        GoToAction late = (GoToAction) reader.getObject(24, 0, Action.class);
        // The empty to-do list shows nothing is left pending after this late read. The Next array
        // keeps its order: object 9 first, then object 8.
        assertTrue(late.getD().getPage().getPage() == page2 && late.getD().getFitMode() == FitMode.FitV && catalog.getToDo().isEmpty());
        assertEquals("JavaScriptAction NamedAction", late.getNext().get(0).getClass().getSimpleName() + " "
                + late.getNext().get(1).getClass().getSimpleName());

        // CalGray: white and black points read; its Gamma key is hidden (CalGrayColorSpace strings[1]), so gamma stays 1
        PdfArray cs = (PdfArray) reader.getObject(15, 0, PdfObject.class);
        CalGrayColorSpace gray = new CalGrayColorSpace();
        // fromFilePdfDict wraps the array's second element, the parameter dictionary, as a
        // DelayableObject, which initializeFromPdfDictionary then reads into the colour space.
        gray.initializeFromPdfDictionary((DelayableObject) DelayableObject.fromFilePdfDict(reader, (PdfDictionary) cs.get(1), DelayableObject.class, null));
        assertArrayEquals(new double[] {0.9505, 1, 1.089}, gray.getWhitePoint());
        assertEquals(0.5, gray.getBlackPoint()[2]);
        assertEquals(1.0, gray.getGamma());

        // Object 16 is an annotation whose Rect is the string (abc); asking for it as an
        // ActionTarget throws, and the message quotes that value.
        PdfException mistyped = assertThrows(PdfException.class, () -> reader.getObject(16, 0, ActionTarget.class));
        assertTrue(mistyped.getMessage().contains("(abc)"));
    }
}
