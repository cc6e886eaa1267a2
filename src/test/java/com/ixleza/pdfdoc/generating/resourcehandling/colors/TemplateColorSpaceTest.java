/*
 * Tests template and color space resources as they become PDF objects. box and group build small
 * drawing templates, and equality between templates decides whether PdfTemplateManager reuses a
 * name. Forms built from templates carry a bounding box, procedure sets and transparency group
 * settings. ColorSpaceResourceManager turns color space resources in GlobalResources into [type,
 * dictionary] arrays and keeps the ICC array in the resource's holder, so a template group that
 * names it gets the same object. Further tests cover TemplateRenderer joining a drawing list and
 * imported content into one stream, and DefaultWidgetTemplates installing check and radio
 * appearances.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.annotations.*;
import com.ixleza.pdfdoc.generating.color.*;
import com.ixleza.pdfdoc.generating.importing.ImportedContentStream;
import com.ixleza.pdfdoc.generating.rendering.*;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.*;
import com.ixleza.pdfdoc.generating.shapes.PdfRectangle;
import com.ixleza.pdfdoc.generating.templates.*;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

class TemplateColorSpaceTest {
    /**
     * A 10 by 10 template holding one gray square of the given size; two calls with the same size
     * give equal templates.
     */
    static DrawingTemplate box(double size) {
        DrawingTemplate t = new DrawingTemplate(new PdfBounds(0, 0, 10, 10));
        t.getDrawingList().add(new PdfRectangle(new PdfBounds(0, 0, size, size), PdfColorFactory.fromGray(0.5)));
        return t;
    }

    /**
     * Marks the template as a transparency group; it changes and returns the same object.
     */
    static DrawingTemplate group(DrawingTemplate t) {
        t.setKind(EnumSet.of(TemplateKind.TRANSPARENCY));
        return t;
    }

    /** D11: equal templates share a name (prefix hidden: "1"), different ones do not; a template to its form. */
    @Test
    void templatesDeduplicatedAndMadeForms() {
        PdfTemplateManager m = new PdfTemplateManager();
        assertEquals("1", m.add(box(1)));
        // A separately built but equal template gets the existing name instead of a new one.
        assertEquals("1", m.add(box(1)));
        assertEquals("2", m.add(box(2)));
        DrawingTemplate group = group(box(1));
        group.setTransparencyIsKnockout(true);
        // Same drawing as name 1, but a knockout transparency group, so it counts as a different
        // template.
        assertEquals("3", m.add(group));

        PdfStream form = PdfLocalTemplateManager.pdfFormFromResource(new GlobalResources(), m.get("3"));
        // The BBox is the template's 0, 0, 10, 10 bounds as a float rectangle.
        assertEquals(new java.awt.geom.Rectangle2D.Float(0, 0, 10, 10), form.getBBox());
        assertEquals("[PDF, Text, ImageB, ImageC, ImageI]", form.getResources().getProcSet().getNames().toString());
        // Knockout is set, isolated is unset, and with no color space kind chosen the group uses
        // DEVICE_RGB.
        assertTrue(form.getGroup().getK() && !form.getGroup().getI() && form.getGroup().getCS() == ColorSpaceType.DEVICE_RGB);
    }

    /** D12: CalGray, CalRGB and ICC resources to [type dict] arrays kept in their holders; others refused. */
    @Test
    void colorSpacesToArrays() throws Exception {
        GlobalResources g = new GlobalResources();
        double[] w = {0.95, 1, 1.09}, b = {0, 0, 0};
        g.getColorSpaces().add("G", new PdfCalGrayColorSpaceResource(w, b, 2.2));
        g.getColorSpaces().add("R", new PdfCalRgbColorSpaceResource(w, b, w, new double[] {1, 0, 0, 0, 1, 0, 0, 0, 2}));
        byte[] icc = new byte[128];
        // Bytes 16..19 of an ICC profile header hold the data color space signature; RGB there
        // leads to alternate DEVICE_RGB and N = 3 below.
        System.arraycopy("RGB ".getBytes(StandardCharsets.ISO_8859_1), 0, icc, 16, 4);
        // addFromBytes chooses the resource name and returns it.
        String i = g.getColorSpaces().addFromBytes(icc);
        // An anonymous resource of no known kind, used to check the refusal below.
        g.getColorSpaces().add("X", new PdfColorSpaceResource() { });
        ColorSpaceResourceManager m = new ColorSpaceResourceManager(null);

        PdfObjectArray gray = m.makeMLPdfObjectForGlobalResource("G", g).getColorSpace();
        PdfObjectArray rgb = m.makeMLPdfObjectForGlobalResource("R", g).getColorSpace();
        // Index 0 of each array is the type and index 1 the dictionary; the CalRGB matrix's last
        // entry is the 2 given above.
        assertTrue(gray.get(0) == ColorSpaceType.CAL_GRAY && ((CalGrayColorSpace) gray.get(1)).getGamma() == 2.2);
        assertTrue(rgb.get(0) == ColorSpaceType.CAL_RGB && ((CalRgbDictionary) rgb.get(1)).getMatrix()[8] == 2);
        PdfObjectArray iccArr = m.makeMLPdfObjectForGlobalResource(i, g).getColorSpace();
        IccBasedDictionary d = (IccBasedDictionary) iccArr.get(1);
        assertTrue(iccArr.get(0) == ColorSpaceType.ICC_BASED && d.getAlternate() == ColorSpaceType.DEVICE_RGB && d.getN() == 3);
        // The ICC stream holds the 128 input bytes unchanged.
        assertArrayEquals(icc, d.getStream().buildDecodableStream().toByteArray());
        // The array is stored in the resource's holder, so later lookups share this one object.
        assertSame(iccArr, g.getColorSpaces().get(i).getColorSpaceHolder().getColorSpace());
        assertThrows(PdfException.class, () -> m.makeMLPdfObjectForGlobalResource("X", g));

        DrawingTemplate t = group(box(1));
        t.setColorSpace(TemplateColorSpaceKind.ICC);
        t.setICCResourceName(i);
        // A template group using the ICC name points its CS array at that same stored array.
        assertSame(iccArr, PdfLocalTemplateManager.pdfFormFromResource(g, new PdfTemplateResource(t)).getGroup().getCSArray());
    }

    /** D10: drawing list and imported content into one stream, the resources copied; no self-reference. */
    @Test
    void templateRendered() throws Exception {
        DrawingTemplate t = box(1);
        // Imported content is appended after the rectangle, and its bytes go into the stream
        // unchanged.
        t.getDrawingList().add(new ImportedContentStream("/Im0 Do\n".getBytes(StandardCharsets.ISO_8859_1)));
        PdfStream source = new PdfStream(), form = new PdfStream();
        PdfDictionary xobjects = new PdfDictionary();
        source.getResources().getExtraEntries().put("XObject", xobjects);
        // source supplies the imported content's resources; its XObject dictionary is expected to
        // end up in form.
        t.getImportResourceInfo().setResourceProvider(source);
        PdfTemplateResource r = new PdfTemplateResource(t);
        PdfDocumentWriter writer = new PdfDocumentWriter(new MemoryCacheImageOutputStream(new ByteArrayOutputStream()));
        PageContentContext ctx = new PageContentContext(new GlobalResources());
        TemplateRenderer renderer = new TemplateRenderer(writer, ctx, form, "T", r, null);

        ImageInputStream in = renderer.render();
        byte[] data = new byte[(int) in.length()];
        in.readFully(data);
        // The rectangle is wrapped in q/Q, while the imported content follows without a wrapper.
        assertEquals("q\n0 0 1 1 re\n0.5 g\nf\nQ\n/Im0 Do\n", new String(data, StandardCharsets.ISO_8859_1));
        // assertSame shows the XObject dictionary object itself is placed into the form, not
        // rebuilt.
        assertSame(xobjects, form.getResources().getExtraEntries().get("XObject"));
        // Passing the renderer for the same template as the last argument throws PdfException.
        assertThrows(PdfException.class, () -> new TemplateRenderer(writer, ctx, form, "T", r, renderer));
    }

    /** D13: the twelve names are hidden (all ""): without overwrite the first stays, with it the last. */
    @Test
    void defaultWidgetAppearances() {
        PdfColor c = DefaultWidgetTemplates.getNormalColor(), h = DefaultWidgetTemplates.getActivatedHilightColor();
        // first is the first check appearance and last the last radio appearance.
        StringDrawingTemplatePair first = DefaultWidgetTemplates.getCheckAppearances(c, c, h, c).iterator().next(), last = null;
        for (StringDrawingTemplatePair p : DefaultWidgetTemplates.getRadioAppearances(c, c, h, c))
            last = p;
        GlobalResources kept = new GlobalResources();
        // Adding an equal template returns its existing name, so the name each add returns shows
        // which template the install kept: first without overwrite, last with it.
        DefaultWidgetTemplates.installDefaultAppearances(kept, false);
        assertEquals("", kept.getTemplates().add(first.getTemplate()));
        assertEquals("1", kept.getTemplates().add(last.getTemplate()));
        GlobalResources over = new GlobalResources();
        DefaultWidgetTemplates.installDefaultAppearances(over, true);
        assertEquals("", over.getTemplates().add(last.getTemplate()));
        assertEquals("1", over.getTemplates().add(first.getTemplate()));
    }
}
