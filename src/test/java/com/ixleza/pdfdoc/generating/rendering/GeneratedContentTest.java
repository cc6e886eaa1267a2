/*
 * Checks the content a page produces: operators written through PdfDrawingSurface, whole generated
 * documents rendered by PdfDocumentRenderer with their progress events, and the value types
 * rendering uses. content() serializes a PageContentContext's graphics to memory and decodes it as
 * ISO-8859-1, so each byte maps to one char and operator text compares exactly. The drawing
 * surface needs begin before end and restores the graphics state at end. The renderer reports
 * progress per page and a final event even when a page fails. Further tests cover
 * quadratic-to-cubic path conversion, dash pattern rules and callout line arrays.
 */
package com.ixleza.pdfdoc.generating.rendering;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.annotations.ThreePointCalloutLine;
import com.ixleza.pdfdoc.generating.annotations.TwoPointCalloutLine;
import com.ixleza.pdfdoc.generating.color.PdfColorFactory;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageInformation;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.generating.shapes.PdfCircle;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPathSegment;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

class GeneratedContentTest {

    private static String content(PageContentContext ctx) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        // Closing the cached image stream flushes its bytes into the byte array before toString
        // reads them.
        ctx.getGraphics().internalToStream(out);
        out.close();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    /** D9: drawing through the surface gives these operators; the graphics state comes back at end(). */
    @Test
    void drawingSurfaceWritesOperators() throws Exception {
        GlobalResources res = new GlobalResources();
        // The image is 20 by 10, which is why its placement below scales by 20 and 10 and undoes
        // that with 0.05 and 0.1.
        String image = res.getImages().add(new PdfImageResource(new PdfImageInformation(20, 10)));
        String template = res.getTemplates().add(new PdfTemplateResource(new DrawingTemplate(new PdfBounds(0, 0, 50, 25))));
        PageContentContext ctx = new PageContentContext(res);
        PdfDrawingSurface s = ctx.getDrawingSurface();
        // end before begin throws PdfException.
        assertThrows(PdfException.class, s::end);

        s.begin();
        s.beginMarkedContent("Artifact");
        s.addPath(Arrays.asList(PdfPathOperation.moveTo(0, 0),
                PdfPathOperation.curveTo(new PdfPoint(10, 0), new PdfPoint(20, 10), new PdfPoint(20, 20)),
                PdfPathOperation.close()));
        // Only the values that differ from the default are written (1 j, 2 w and [3] 0 d); the
        // butt cap and miter limit 10 write nothing.
        s.stroke(new PdfLineStyle(2, PdfLineCapStyle.BUTT, PdfLineJoinStyle.ROUND, 10, new double[] { 3 }, 0),
                PdfColorFactory.fromRgb(1, 0, 0));
        // The point (5, 5) offsets the rectangle: a translation cm is written before re and its
        // inverse after.
        s.addRect(new PdfBounds(10, 20, 30, 40), new PdfPoint(5, 5));
        s.fill(PdfFillMethod.EVEN_ODD, PdfColorFactory.fromGray(0.5));
        s.addRect(new PdfBounds(0, 0, 100, 100));
        s.clip(PdfFillMethod.NON_ZERO_WINDING);
        // The scale is written once, as 2 0 0 2 0 0 cm, just before the first placement that needs
        // it.
        s.applyTransformation(PdfTransform.scale(2, 2));
        // Placed at (1, 2) with a null second argument at the image's 20 by 10 size: cm 20 0 0 10
        // 1 2, then the inverse 0.05 0 0 0.1 -0.05 -0.2 (1/20, 1/10, -1/20, -2/10) restores the
        // matrix.
        s.placeImage(image, null, new PdfPoint(1, 2));
        // The 50 by 25 template fitted into 100 by 50 gives a scale of 2 before Do and 0.5 after.
        s.placeTemplate(template, new PdfBounds(0, 0, 100, 50));
        // Only the applyTransformation scale remains in the CTM, because the image and template
        // matrices were undone.
        assertArrayEquals(new double[] { 2, 0, 0, 2, 0, 0 }, ctx.getGState().getCTM().getMatrix(), 1e-9);
        s.endMarkedContent();
        s.end();

        assertEquals("q\n/Artifact BMC\n0 0 m\n10 0 20 10 20 20 c\nh\n1 j\n2 w\n[3] 0 d\n1 0 0 RG\nS\n"
                + "1 0 0 1 5 5 cm\n10 20 30 40 re\n1 0 0 1 -5 -5 cm\n0.5 g\nf*\n0 0 100 100 re\nW\nn\n"
                + "2 0 0 2 0 0 cm\n20 0 0 10 1 2 cm\n/" + image + " Do\n0.05 0 0 0.1 -0.05 -0.2 cm\n"
                + "2 0 0 2 0 0 cm\n/" + template + " Do\n0.5 0 0 0.5 0 0 cm\nEMC\nQ\n", content(ctx));
        // After end the CTM is identity again and the line style is back at the default, even
        // though a stroke with a custom style was drawn.
        assertTrue(ctx.getGState().getCTM().isIdentity());
        assertEquals(PdfLineStyle.getDefault(), ctx.getGState().getLineStyle());
        s.begin();
        // A name that is not among the resources makes placeImage throw.
        assertThrows(PdfException.class, () -> s.placeImage("none", null, new PdfPoint(0, 0)));
    }

    /** D8: two generated pages through the PDF device, with progress events. */
    @Test
    void rendersDocumentThroughPdfDevice() throws Exception {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfGeneratedPage p1 = new PdfGeneratedPage();
        PdfGeneratedPage p2 = new PdfGeneratedPage();
        p1.getDrawingList().add(new PdfRectangle(new PdfBounds(1, 2, 3, 4), PdfColorFactory.fromGray(0)));
        p2.getDrawingList().add(new PdfCircle(new PdfPoint(0, 0), 10, PdfColorFactory.fromRgb(0, 0, 1)));
        doc.getPages().add(p1);
        doc.getPages().add(p2);
        PdfDocumentRenderer device = new PdfDocumentRenderer();
        List<String> events = new ArrayList<String>();
        device.addDocumentProgressListener(e -> events.add(e.getPageIndex() + "/" + e.getPageCount()));
        device.render(doc);

        // Each page reports its index twice with a count of 2, then a final 2/2 ends the document.
        assertEquals(Arrays.asList("0/2", "0/2", "0/2", "1/2", "1/2", "2/2"), events);
        assertEquals("q\n1 2 3 4 re\n0 g\nf\nQ\n", content(device.getPageContent(p1)));
        // the page content written as a stream object (the writer's numbers and line ends are hidden)
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(file);
        PdfDocumentWriter writer = new PdfDocumentWriter(out);
        writer.writeDocumentHeader();
        // getReference registers the page graphics to be written, and writePendingReferences
        // writes them; both flushes must follow before the bytes are read.
        writer.getReference(device.getPageContent(p1).getGraphics());
        writer.writePendingReferences();
        writer.getWriter().flush();
        out.flush();
        String written = file.toString(StandardCharsets.ISO_8859_1);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences of the stream text, here exactly one.
        assertEquals(1, written.split("stream\nq\n1 2 3 4 re\n0 g\nf\nQ\n\nendstream", -1).length - 1);
        // The radius-10 circle becomes four cubic arcs; 5.52285 is 10 times the usual
        // circle-approximation constant 0.552285.
        assertEquals("q\n10 0 m\n10 5.52285 5.52285 10 0 10 c\n-5.52285 10 -10 5.52285 -10 0 c\n"
                + "-10 -5.52285 -5.52285 -10 0 -10 c\n5.52285 -10 10 -5.52285 10 0 c\nh\n0 0 1 rg\nf\nQ\n",
                content(device.getPageContent(p2)));
    }

    /** D8 error path: a page that fails still ends the document; no pages gives one 1/1 event. */
    @Test
    void failingPageEndsDocument() {
        PdfGeneratedDocument doc = new PdfGeneratedDocument();
        PdfDocumentRenderer device = new PdfDocumentRenderer();
        List<String> events = new ArrayList<String>();
        device.addDocumentProgressListener(e -> events.add(e.getPageIndex() + "/" + e.getPageCount()));
        device.render(doc);
        // An empty document sends only the final 1/1 event.
        assertEquals(Arrays.asList("1/1"), events);
        PdfGeneratedPage page = new PdfGeneratedPage();
        // A rectangle with a null color makes rendering throw IllegalArgumentException.
        page.getDrawingList().add(new PdfRectangle(new PdfBounds(0, 0, 1, 1), null));
        doc.getPages().add(page);
        events.clear();
        assertThrows(IllegalArgumentException.class, () -> device.render(doc));
        // The failing page still reports 0/1 twice, and the document still ends with 1/1.
        assertEquals(Arrays.asList("0/1", "0/1", "1/1"), events);
    }

    /** D24: quadratic segments become cubic operations (control points 2/3 of the way to the quadratic one). */
    @Test
    void quadraticSegmentsToCubicOperations() {
        // A quadratic from (0, 0) with control point (3, 3) to (6, 0).
        List<PdfPathSegment> segments = Arrays.asList(PdfPathSegment.moveTo(0, 0),
                PdfPathSegment.curveTo(new PdfPoint(3, 3), new PdfPoint(6, 0)), PdfPathSegment.lineTo(9, 0),
                PdfPathSegment.close());
        PdfPath path = PdfPathSegment.appendToPdfPath(new PdfPath(PdfColorFactory.fromGray(0)), segments);
        // Cubic controls lie 2/3 of the way from each end toward (3, 3): (0,0) + 2/3(3,3) = (2,2),
        // and (6,0) + 2/3(-3,3) = (4,2).
        assertEquals(Arrays.asList(PdfPathOperation.moveTo(0, 0),
                PdfPathOperation.curveTo(new PdfPoint(2, 2), new PdfPoint(4, 2), new PdfPoint(6, 0)),
                PdfPathOperation.lineTo(9, 0), PdfPathOperation.close()), path.getPathOperations());
        ArrayList<PdfPathOperation> moved = PdfPathSegment.appendToPdfPathWithTransform(
                new ArrayList<PdfPathOperation>(), PdfTransform.translate(1, 1), segments);
        // Translating by (1, 1) moves the second control (4, 2) to (5, 3) and the end (6, 0) to
        // (7, 1).
        assertEquals(new PdfPoint(5, 3), moved.get(1).getPoints().get(1));
        assertEquals(new PdfPoint(7, 1), moved.get(1).getDestinationPoint());
        // Height 2 comes from the control points (2, 2) and (4, 2), not from the curve itself,
        // whose peak is 2t(1-t)*3 = 1.5 at t = 0.5; x spans 0..9 to the line end.
        assertEquals(new PdfBounds(0, 0, 9, 2), path.getBounds());
        // Equal segments hash alike, so a newly built lineTo(9, 0) is found in the set.
        assertTrue(new HashSet<PdfPathSegment>(segments).contains(PdfPathSegment.lineTo(9, 0)));
    }

    /** D25: a one-element dash pattern is kept; bad patterns are refused. */
    @Test
    void lineStyleDashPatterns() {
        PdfLineStyle style = new PdfLineStyle(1, PdfLineCapStyle.BUTT, PdfLineJoinStyle.MITERED, 10,
                new double[] { 3 }, 0);
        assertArrayEquals(new double[] { 3 }, style.getDashPattern());
        // The copy constructor yields a style that is equal and, per the next line, hashes alike.
        assertEquals(style, new PdfLineStyle(style));
        assertTrue(new HashSet<PdfLineStyle>(Arrays.asList(style)).contains(new PdfLineStyle(style)));
        assertNotEquals(PdfLineStyle.getDefault(), style);
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { -1 }));
        // A three-element pattern is refused, although the one-element pattern above was accepted.
        assertThrows(IllegalArgumentException.class, () -> style.setDashPattern(new double[] { 1, 2, 3 }));
    }

    /** Callout lines (issue 24) to their number arrays. */
    @Test
    void calloutLinesToNumbers() {
        PdfPoint a = new PdfPoint(1, 2), b = new PdfPoint(3, 4);
        assertArrayEquals(new double[] { 1, 2, 3, 4 }, new TwoPointCalloutLine(a, b).toDoubleArray());
        // The three-point form puts the constructor's third point between the first two.
        assertArrayEquals(new double[] { 1, 2, 5, 6, 3, 4 },
                new ThreePointCalloutLine(a, b, new PdfPoint(5, 6)).toDoubleArray());
        // A null point is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new TwoPointCalloutLine(a, null));
    }
}
