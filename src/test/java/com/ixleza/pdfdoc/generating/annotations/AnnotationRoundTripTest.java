/*
 * Builds annotations in code, projects them onto their mid-level dictionaries, reads those back
 * into fresh annotation objects and compares the properties. The shared fixture has four page
 * references, registered with an ImportedObjectManager so that page-targeted links resolve in both
 * directions. It also has one PageRepairContext that the validation tests share. roundTrip
 * enforces the order every conversion needs: makeFinalAnnot creates the target dictionary,
 * projectProperties fills it, and initializeFromMLAnnot reads it into the supplied empty
 * annotation. Other tests cover validation problems and their repairs, default-appearance parsing,
 * markup bounds expansion and number-array iteration.
 */
package com.ixleza.pdfdoc.generating.annotations;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.pdfdoc.actions.*;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.rendering.*;
import com.ixleza.pdfdoc.generating.resourcehandling.*;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.geometry.*;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.*;
import com.ixleza.validation.*;
import java.net.URI;
import java.nio.charset.IllegalCharsetNameException;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Issue 24: annotations made in code, projected to their mid-level dictionaries and read back. */
class AnnotationRoundTripTest {
    /**
     * Four pages, so a link to page index 2 has a real target; the first one is passed as the
     * first argument of every ProjectionContext.
     */
    final List<PageReference> pages = new ArrayList<>();
    final ImportedObjectManager imported = new ImportedObjectManager();
    /**
     * Shared by the validation tests; repairs receive it, but the tests only check the
     * annotation's state afterwards.
     */
    final PageRepairContext repair = new PageRepairContext(null);

    AnnotationRoundTripTest() {
        for (int i = 0; i < 4; i++)
            pages.add(new PageReference(new PdfPage()));
        // The same PageReference objects go into the imported manager, so a destination written
        // against them maps back to the same index when it is read.
        imported.getPages().addAll(pages);
    }

    <A extends BaseAnnotation> A roundTrip(BaseAnnotation made, A back, PdfPageRenderer r) {
        // Returns the same instance passed as back, typed by the caller, so assertions can use
        // subtype getters; every caller passes a null renderer.
        ActionTarget ml = made.makeFinalAnnot();
        made.projectProperties(ml, r, new ProjectionContext(pages.get(0), pages, null));
        // Reading back uses a fresh page and fresh GlobalResources, so the only things shared with
        // the projection side are the dictionary and the page references in imported.
        back.initializeFromMLAnnot(new PdfGeneratedPage(), new GlobalResources(), null, null, ml, imported);
        return back;
    }

    @Test
    void lineWithEndingsLeaderLinesAndCaption() {
        LineAnnotation line = new LineAnnotation(new PdfPoint(10, 20), new PdfPoint(110, 70));
        line.getLineEnding()[0] = LineEndingKind.OPEN_ARROW;
        line.getLineEnding()[1] = LineEndingKind.R_CLOSED_ARROW;
        line.setLeaderLineLength(15);
        line.setLeaderLineExtensionLength(5);
        line.setIsCaptioned(true);
        line.setCaptionPositioning(CaptionPositionKind.TOP);
        line.setCaptionOffset(new PdfPoint(3, 4));
        LineAnnotation back = roundTrip(line, new LineAnnotation(), null);
        // Bounds come from the two end points: x 10..110 and y 20..70 give origin (10, 20), width
        // 100 and height 50.
        assertEquals(new PdfBounds(10, 20, 100, 50), back.getBounds());
        assertArrayEquals(line.getLineEnding(), back.getLineEnding());
        assertEquals(5, back.getLeaderLineExtensionLength());
        assertEquals(CaptionPositionKind.TOP, back.getCaptionPositioning());
        assertEquals(new PdfPoint(3, 4), back.getCaptionOffset());
        // a line made in code with no caption settings projects (the defaults were missing): CP Inline, no CO
        MLLineAnnotation ml = new MLLineAnnotation();
        new LineAnnotation(new PdfPoint(0, 0), new PdfPoint(1, 1)).projectProperties(ml, null, null);
        assertEquals(CapPosition.INLINE, ml.getCP());
        assertNull(ml.getCO());
        // Both endings default to NONE, so the list has two entries even though none was set.
        assertEquals(Arrays.asList(LineEndingStyle.NONE, LineEndingStyle.NONE), ml.getLE());
        line.setCaptionOffset(new PdfPoint(0, 0)); // a point equal to the empty one is no offset either
        // Projected with a caption turned on, the offset (0, 0) must still leave CO unset.
        line.projectProperties(ml, null, null);
        assertNull(ml.getCO());
    }

    @Test
    void badPropertiesToProblemsAndRepairs() {
        LineAnnotation line = new LineAnnotation(new PdfPoint(0, 0), new PdfPoint(9, 9));
        // Only the extension length is set, with no leader line length, so validation reports one
        // problem; LeaderLineRepair resolves it by zeroing the extension.
        line.setLeaderLineExtensionLength(5);
        ProblemList problems = new ProblemList();
        line.validateProperties(problems, repair);
        // assertInstanceOf checks the first problem's type and returns it cast, so the repair
        // receives an AnnotationPropertyProblem.
        new LeaderLineRepair(line).task(assertInstanceOf(AnnotationPropertyProblem.class, problems.get(0)), repair);
        assertEquals(0, line.getLeaderLineExtensionLength());
        // Cleared before revalidating so the emptiness check sees only problems from the repaired
        // line; this also makes index 0 below the box's first problem.
        problems.clear();
        line.validateProperties(problems, repair);
        assertTrue(problems.isEmpty());

        TextBoxAnnotation box = new TextBoxAnnotation(new PdfBounds(0, 0, 100, 50), "x");
        // The inset reaches outside the 100 by 50 box: y -5 is below 0 and width 200 is wider than
        // the box.
        box.setInsetArea(new PdfBounds(10, -5, 200, 20));
        box.validateProperties(problems, repair);
        new InsetAreaRepair(box).task((AnnotationPropertyProblem) problems.get(0), repair);
        // The repair clips the inset to the box: y moves from -5 to 0, shrinking height 20 to 15,
        // and width becomes 100 - 10 = 90 so the right edge meets the box.
        assertEquals(new PdfBounds(10, 0, 90, 15), box.getInsetArea());
    }

    @Test
    void linksToWebAddressAndPage3() {
        LinkAnnotation web = new LinkAnnotation(new PdfBounds(0, 0, 50, 10), URI.create("https://example.org/a?b=1"));
        // makeFinalAnnot's result is cast to PageMemo so that its A action entry can be read
        // directly after projection.
        PageMemo ml = (PageMemo) web.makeFinalAnnot();
        web.projectProperties(ml, null, new ProjectionContext(pages.get(0), pages, null));
        // The URI reaches the action as the identical string, query included.
        assertEquals("https://example.org/a?b=1", ((URIAction) ml.getA()).getURI());
        LinkAnnotation back = roundTrip(web, new LinkAnnotation(), null);
        assertEquals(URI.create("https://example.org/a?b=1"), ((PdfURIAction) back.getClickActions().get(0)).getUri());

        // The second argument is a zero-based page index; 2 is the third of the four fixture
        // pages.
        LinkAnnotation toPage = new LinkAnnotation(new PdfBounds(0, 0, 50, 10), 2);
        toPage.getRegions().add(new PdfQuadrilateral(new PdfBounds(5, 2, 20, 6)));
        toPage.setHighlightAppearance(LinkHighlightAppearance.OUTLINE);
        back = roundTrip(toPage, new LinkAnnotation(), null);
        PdfDestination d = ((PdfGoToAction) back.getClickActions().get(0)).getDestination();
        assertEquals(2, d.getPageIndex());
        // A link made from a page index reads back with a FitBH destination.
        assertEquals(FitMode.FitBH, d.getFitMode());
        assertEquals(LinkHighlightAppearance.OUTLINE, back.getHighlightAppearance());
        // Regions round-trip as equal quadrilaterals, in the same order.
        assertEquals(toPage.getRegions(), back.getRegions());
    }

    @Test
    void textBoxAndItsDefaultAppearance() {
        TextBoxAnnotation box = new TextBoxAnnotation(new PdfBounds(100, 200, 80, 40), "Note");
        box.setDefaultTextAppearance(new PdfTextAppearance("Helvetica", 12));
        box.setTextAlignment(AnnotationTextAlignment.CENTER);
        // Insets of 2 left, 3 bottom, 4 right (180 - 176) and 4 top (240 - 236), so every RD entry
        // differs and a swapped index would show.
        box.setInsetArea(new PdfBounds(102, 203, 74, 33));
        box.setEffect(new BorderEffect(true, 1));
        TextBoxAnnotation back = roundTrip(box, new TextBoxAnnotation(), null);
        assertEquals("Note", back.getContents());
        assertEquals(AnnotationTextAlignment.CENTER, back.getTextAlignment());
        assertEquals(box.getInsetArea(), back.getInsetArea()); // bottom inset read from RD[3] (was RD[1])
        assertTrue(back.getEffect().isCloudy());
        // The intent is never set on box, so FREE_TEXT comes from the dictionary that was read.
        assertEquals(AnnotationIntent.FREE_TEXT, back.getIntent());
        // DA parse: the builder encodes the string with a hidden charset name (DefaultAppearanceBuilder.java:36),
        // so nothing reaches its interpreter: no font, size 0, whatever the DA says
        PdfTextAppearance parsed = PdfForm.dAStringToAPdfTextAppearance(null, null, "/Helv 12 Tf 0 g");
        assertNull(parsed.getFontName());
        assertEquals(0, parsed.getFontSize());
        ProblemList problems = new ProblemList();
        back.validateProperties(problems, repair);
        assertEquals(2, problems.size()); // font name and font size
        // Index 1 is the font size problem; after the repair the default appearance has size 10.
        new FontSizeRepair(back).task((AnnotationPropertyProblem) problems.get(1), repair);
        assertEquals(10, back.getDefaultTextAppearance().getFontSize());
        // DA build: the font is named F1, then the hidden charset name stops it (DefaultAppearanceBuilder.java:128)
        PageContentContext content = new PageContentContext(new GlobalResources());
        assertThrows(IllegalCharsetNameException.class,
                () -> box.projectProperties(new FreeTextAnnot(), content, new ProjectionContext(pages.get(0), pages, null)));
        // F1 is registered in the local resources before the step that throws, so the resource
        // remains after the failure.
        assertNotNull(content.getLocalResources().get("F1"));
    }

    @Test
    void highlightOverTwoQuadrilaterals() {
        TextMarkupAnnotation mark = new TextMarkupAnnotation();
        mark.setBounds(new PdfBounds(10, 10, 100, 12));
        mark.getRegions().add(new PdfQuadrilateral(new PdfBounds(10, 10, 100, 12)));
        // The second quadrilateral starts at y -4 and its top is at 8, below the first one's top
        // at 22.
        mark.getRegions().add(new PdfQuadrilateral(new PdfBounds(10, -4, 60, 12)));
        // back starts as UNDERLINE, so the HIGHLIGHT assertion shows the kind comes from the
        // dictionary and not from the constructor.
        TextMarkupAnnotation back = roundTrip(mark, new TextMarkupAnnotation(TextMarkupKind.UNDERLINE), null);
        assertEquals(TextMarkupKind.HIGHLIGHT, back.getMarkupKind());
        assertEquals(mark.getRegions(), back.getRegions());
        // expandBounds unions the bounds with the regions: y runs from min(10, -4) = -4 to max(22,
        // 8) = 22, giving height 26, and x stays 10..110 for width 100.
        assertEquals(new PdfBounds(10, -4, 100, 26), TextMarkupAnnotation.expandBounds(mark.getBounds(), mark.getRegions()));
    }

    @Test
    void arrayOfNumbersAsDoubles() {
        PdfObjectArray array = new PdfObjectArray();
        // An Integer, a Double and a Long; the iterator widens each one to a double.
        array.addAll(Arrays.asList(1, 2.5, 3L));
        Iterator<Double> it = new DoubleIterable(array).iterator();
        assertEquals(Arrays.asList(1.0, 2.5, 3.0), Arrays.asList(it.next(), it.next(), it.next()));
        // After the three elements, next throws as the Iterator contract requires.
        assertThrows(NoSuchElementException.class, it::next);
    }
}
