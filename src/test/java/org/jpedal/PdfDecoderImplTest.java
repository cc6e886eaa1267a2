/*
 * Tests PdfDecoderImpl on a three-page PDF that makePdf builds in memory with PDFBox. It covers
 * opening the file, page count, preferred size under scaling and rotation, reading AcroForm
 * fields, painting into BufferedImages and drawing highlights, and it also checks password
 * handling and the refusal of non-PDF bytes. makePdf is public and static so that the viewer and
 * display tests reuse the same file. The last test checks that two example classes fail their
 * static initialisation.
 */
package org.jpedal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.FormNames;
import org.jpedal.objects.GraphicsStateParams;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * V1/V2 (issue 4): the PDF decoder behind the viewer, on a 3-page PDF made here.
 */
public class PdfDecoderImplTest {

    /**
     * JUnit supplies a fresh temporary directory for each test.
     */
    @TempDir
    Path dir;

    /** page 1 with a black box, page 2 turned 90 degrees, page 3 with a text field "name" = "Ada" */
    public static byte[] makePdf(final String userPassword) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            final PDPage p1 = new PDPage(new PDRectangle(200, 100));
            doc.addPage(p1);
            try (PDPageContentStream cs = new PDPageContentStream(doc, p1)) {
                // PDF coordinates start at the bottom left, so this 50x50 box covers the page's
                // bottom-left corner.
                cs.addRect(0, 0, 50, 50);
                cs.fill();
            }
            final PDPage p2 = new PDPage(new PDRectangle(200, 100));
            // A rotation of 90 swaps the displayed size to 100x200 while the media box stays
            // 200x100.
            p2.setRotation(90);
            doc.addPage(p2);
            final PDPage p3 = new PDPage(new PDRectangle(200, 100));
            doc.addPage(p3);
            final PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            final PDResources resources = new PDResources();
            // /Helv is registered in the default resources so that the default appearance "/Helv 0
            // Tf 0 g" can resolve its font; a size of 0 means auto size.
            resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
            final PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            final PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(10, 10, 100, 20));
            // The widget is tied to page 3 both ways, through its page reference and through the
            // page's annotation list, so the field appears on that page.
            widget.setPage(p3);
            p3.getAnnotations().add(widget);
            form.getFields().add(field);
            field.setValue("Ada");
            if (userPassword != null) {
                // The policy is applied when the document is saved below, so the returned bytes
                // are encrypted.
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void opensDecodesAndReadsPagesAndForm() throws Exception {
        final File file = dir.resolve("three.pdf").toFile();
        java.nio.file.Files.write(file.toPath(), makePdf(null));

        final PdfDecoderImpl decoder = new PdfDecoderImpl(false);
        decoder.openFile(file.getPath());
        assertTrue(decoder.isOpen());
        assertFalse(decoder.isEncrypted());
        assertEquals(3, decoder.getPageCount());

        decoder.setPageScaling(1, 2);
        decoder.decodePage(2);
        // At scale 1 the rotated page 2 (200x100 turned 90 degrees) has a preferred size of
        // 100x200. setPageParameters(2, 2) then doubles it to 200x400.
        assertEquals(new Dimension(100, 200), decoder.getPreferredSize());
        decoder.setPageParameters(2, 2);
        assertEquals(new Dimension(200, 400), decoder.getPreferredSize());

        final GraphicsStateParams data = decoder.getPageData();
        // The rotation is kept per page: 90 for page 2 and 0 for page 1.
        assertEquals(90, data.getRotation(2));
        assertEquals(0, data.getRotation(1));
        // getWidth reports the unrotated media width of 200, and getScaledWidth reports 400 at
        // scale 2.
        assertEquals(200, data.getWidth(2));
        assertEquals(400, data.getScaledWidth(2));

        final FormNames form = decoder.getFormNames();
        // The form has one field, so both arrays hold exactly one entry, its name and its value.
        assertArrayEquals(new String[]{"name"}, form.getFieldNames());
        assertArrayEquals(new String[]{"Ada"}, form.getFieldValues());

        // page 1 at scale 1 drawn into the panel: black box bottom left, white elsewhere
        decoder.setPageParameters(1, 1);
        // Page 1 at scale 1 gives a 200x100 panel, which matches the size of shot.
        decoder.setSize(decoder.getPreferredSize());
        final BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        decoder.paint(shot.getGraphics());
        // Image y grows downward, so (10, 90) lies 10 units above the bottom edge inside the box.
        // (150, 20) lies outside the box. Masking with 0xffffff drops the alpha byte.
        assertEquals(0x000000, shot.getRGB(10, 90) & 0xffffff);
        assertEquals(0xffffff, shot.getRGB(150, 20) & 0xffffff);

        // highlights are in page units from the bottom left; on the page turned 90 degrees the
        // area at the origin shows top left
        decoder.getHighlights().addHighlights(new int[][]{{0, 0, 50, 50}}, true, 1);
        decoder.paint(shot.getGraphics());
        // The pixel that was black now reads 0x646400, so the highlight is painted over the page
        // content.
        assertEquals(0x646400, shot.getRGB(10, 90) & 0xffffff);
        decoder.setPageParameters(1, 2);
        // The highlight is added for page 2 at scale 1, which displays as 100x200.
        decoder.getHighlights().addHighlights(new int[][]{{0, 0, 50, 50}}, false, 2);
        decoder.setSize(decoder.getPreferredSize());
        final BufferedImage turned = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
        decoder.paint(turned.getGraphics());
        // The area at the page origin appears at the top left of the turned page, so (10, 10) is
        // highlighted over white while (80, 150) stays white.
        assertEquals(0xffff9b, turned.getRGB(10, 10) & 0xffffff);
        assertEquals(0xffffff, turned.getRGB(80, 150) & 0xffffff);

        decoder.closeFile();
        // closeFile resets isOpen to false.
        assertFalse(decoder.isOpen());
    }

    @Test
    void encryptedFileOpensOnlyWithItsPassword() throws Exception {
        final byte[] locked = makePdf("secret");
        final PdfDecoderImpl decoder = new PdfDecoderImpl(false);

        // Without a password the decoder detects the encryption but neither opens the file nor
        // makes it viewable.
        decoder.openFile(locked);
        assertTrue(decoder.isEncrypted());
        assertFalse(decoder.isFileViewable());
        assertFalse(decoder.isOpen());

        // A wrong user password leaves the file not viewable.
        decoder.openFile(locked, "wrong");
        assertFalse(decoder.isFileViewable());

        decoder.openFile(locked, "secret");
        assertTrue(decoder.isEncrypted() && decoder.isPasswordSupplied() && decoder.isFileViewable());
        assertEquals(3, decoder.getPageCount());
        // The file has three pages, so asking to decode page 4 throws PdfException.
        assertThrows(PdfException.class, () -> decoder.decodePage(4));
    }

    @Test
    void notAPdfIsRefused() {
        assertThrows(PdfException.class, () -> new PdfDecoderImpl(false).openFile("not a pdf".getBytes()));
    }

    /**
     * V1 DocumentReader and V2 ImageLoader are blocked by hidden strings: their static initialisers
     * ask for a system property whose name is hidden (""), System.getProperty("") throws
     * (DocumentReader.java:83, ImageLoader.java:50), so neither class can load.
     */
    @Test
    void documentReaderAndImageLoaderCannotLoad() {
        for (final String name : new String[]{"org.jpedal.examples.DocumentReader", "org.jpedal.examples.images.ImageLoader"}) {
            // Class.forName initialises the class, so a failure in its static initialiser surfaces
            // as ExceptionInInitializerError, whose cause is checked below.
            final Throwable e = assertThrows(ExceptionInInitializerError.class, () -> Class.forName(name));
            // The class name is used as the assertion message, so a failure shows which class
            // broke.
            assertTrue(e.getCause() instanceof IllegalArgumentException, name);
        }
    }
}
