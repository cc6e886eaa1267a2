package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageResource;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.util.Arrays;

/**
 * Class for drawing on content streams, i.e. page and form object 
 * content.  This class maintains the state of the graphics context 
 * of the content stream it is writing to.
 */
class ContentDrawingSurface extends PdfDrawingSurface {

    /** The PageContent context to which this class will write content */
    PageContentContext context;

    /** The nesting level of begin/end calls. */
    int nestingDepth;

    /** Constructor.
     * @param pcx a PageContent context on which we will write content
     */
    public ContentDrawingSurface(PageContentContext pcx) {
        this.context = pcx;
    }

    /** Determines if the drawing surface is 'active', meaning that
     * the begin() call has been made on it, but not the matching end() call.
     */

    private boolean isActive() {
        return nestingDepth > 0;
    }

    /** Begins drawing on this drawing surface.*/
    @Override
    public void begin() {
        if (!isActive()) {
            context.drawingSurfaceBegun();
        }
        nestingDepth++;
    }

    /** Ensures that we are currently in an active state.
     * @throws PdfException if we are not in an active state
     */

    private void ensureActive() {
        if (!isActive()) {
            throw new PdfException(messages[20]);
        }
    }

    /** Adds a path to the drawing surface.
     * @param path list of operations to perform to create the path
     */

    @Override
    public void addPath(Iterable<PdfPathOperation> path) {
        if (path == null) {
            throw new IllegalArgumentException(messages[0]);
        }
        ensureActive();
        addPath(path, PdfTransform.identity());
    }

    /**
     * Adds a path to the drawing surface to draw a path, applying
     * a translation.
     *
     * @param path list of operations to perform to create the path
     * @param pdfPoint the amount to translate the path
     */
    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfPoint pdfPoint) {
        if (path == null) {
            throw new IllegalArgumentException(messages[7]);
        }
        ensureActive();
        addPath(path, PdfTransform.translate(pdfPoint.getX(), pdfPoint.getY()));
    }

    /** Adds a path to the drawing surface.
     * @param path list of operations to perform to create the path
     * @param pdfTransform a transform to apply to every co-ordinate in the path
     */
    @Override
    public void addPath(Iterable<PdfPathOperation> path, PdfTransform pdfTransform) {
        if (path == null) {
            throw new IllegalArgumentException(messages[15]);
        }
        if (pdfTransform == null) {
            throw new IllegalArgumentException(messages[16]);
        }

        ensureActive();
        if (!pdfTransform.isInvertable()) {
            // can't really deal with this properly
            return;
        }
        PdfTransform inverse = pdfTransform.getInverse();

        applyTransformation(pdfTransform);
        for (PdfPathOperation pdfPathOperation : path) {
            switch (pdfPathOperation.getAction()) {
                case CLOSE: {
                    context.getGraphics().closePath();
                    break;
                }
                case MOVE: {
                    context.getGraphics().moveTo(pdfPathOperation.getPoints().get(0).getX(), pdfPathOperation.getPoints().get(0).getY());
                    break;
                }
                case LINE: {
                    context.getGraphics().lineTo(pdfPathOperation.getPoints().get(0).getX(), pdfPathOperation.getPoints().get(0).getY());
                    break;
                }
                case CURVE: {
                    context.getGraphics().curveTo(pdfPathOperation.getPoints().get(0).getX(), pdfPathOperation.getPoints().get(0).getY(), pdfPathOperation.getPoints().get(1).getX(), pdfPathOperation.getPoints().get(1).getY(), pdfPathOperation.getPoints().get(2).getX(), pdfPathOperation.getPoints().get(2).getY());
                    break;
                }
                default: {
                    throw new PdfException(messages[17]);
                }
            }
        }
        applyTransformation(inverse);
    }

    /**
     * Adds a rectangular path to the drawing surface.
     *
     * @param pdfBounds the desired bounds of the rectangle
     */
    @Override
    public void addRect(PdfBounds pdfBounds) {
        ensureActive();
        addRect(pdfBounds, PdfTransform.identity());
    }

    /**
     * Adds a rectangular path to the drawing surface, applying
     * a translation.
     *
     * @param pdfBounds the desired bounds of the rectangle
     * @param pdfPoint the amount to translate the path
     */
    @Override
    public void addRect(PdfBounds pdfBounds, PdfPoint pdfPoint) {
        ensureActive();
        addRect(pdfBounds, PdfTransform.translate(pdfPoint.getX(), pdfPoint.getY()));
    }

    /** Adds a rectangular path to the drawing surface, applying
     * a transformation.
     * @param pdfBounds the desired bounds of the rectangle
     * @param pdfTransform the transformation to apply to the rectangle
     */
    @Override
    public void addRect(PdfBounds pdfBounds, PdfTransform pdfTransform) {
        if (pdfTransform == null) {
            throw new IllegalArgumentException(messages[21]);
        }
        ensureActive();
        if (!pdfTransform.isInvertable()) {
            // can't really deal with this properly
            return;
        }
        PdfTransform inverse = pdfTransform.getInverse();

        applyTransformation(pdfTransform);
        context.getGraphics().rectangle(pdfBounds.getLeft(), pdfBounds.getBottom(), pdfBounds.getWidth(), pdfBounds.getHeight());

        applyTransformation(inverse);
    }

    /** Draws the path with a stroke.
     * @param lineStyle the line style that determines what the stroke looks like
     * @param color the color of the stroke
     */

    @Override
    public void stroke(PdfLineStyle lineStyle, PdfColor color) {
        if (lineStyle == null) {
            throw new IllegalArgumentException(messages[9]);
        }
        if (color == null) {
            throw new IllegalArgumentException(messages[8]);
        }
        ensureActive();
        applyLineStyle(lineStyle);
        context.applyStrokeColorToGraphics(color);
        context.getGraphics().stroke(false);
    }

    /** Draws the path, filling the inside of the path with the specified color.
     * @param color the color to apply
     */

    @Override
    public void fill(PdfFillMethod pdfFillMethod, PdfColor color) {
        if (color == null) {
            throw new IllegalArgumentException(messages[13]);
        }

        ensureActive();
        context.applyFillColorToGraphics(color);
        context.getGraphics().fill(pdfFillMethod == PdfFillMethod.EVEN_ODD);
    }

    /**
     * Draws the path with a stroke and fills the inside of the path.
     *
     * @param fillColor the color to apply
     */
    @Override
    public void fillAndStroke(PdfFillMethod pdfFillMethod, PdfColor fillColor, PdfLineStyle lineStyle, PdfColor strokeColor) {
        if (lineStyle == null) {
            throw new IllegalArgumentException(messages[12]);
        }
        if (fillColor == null) {
            throw new IllegalArgumentException(messages[11]);
        }
        if (strokeColor == null) {
            throw new IllegalArgumentException(messages[10]);
        }

        ensureActive();
        context.applyFillColorToGraphics(fillColor);
        applyLineStyle(lineStyle);
        context.applyStrokeColorToGraphics(strokeColor);
        context.getGraphics().fillStroke(false, pdfFillMethod == PdfFillMethod.EVEN_ODD);
    }

    /** Clips the drawing surface with the path.
     * @param pdfFillMethod the type of filling to apply when determining
     * interior/exterior regions
     */

    @Override
    public void clip(PdfFillMethod pdfFillMethod) {
        clip(pdfFillMethod, false);
    }

    /** Clips the drawing surface with the path.
     * @param pdfFillMethod the type of filling to apply when determining
     * interior/exterior regions
     * @param preserve if true, the currently defined path
     * should not be cleared
     */
    @Override
    public void clip(PdfFillMethod pdfFillMethod, boolean preserve) {
        ensureActive();
        context.getGraphics().clip(pdfFillMethod == PdfFillMethod.EVEN_ODD, preserve);
    }

    /** Ends drawing on this drawing surface, and frees any drawing
     * state.
     */

    @Override
    public void end() {
        if (!isActive()) {
            throw new PdfException(messages[19]);
        }

        nestingDepth--;
        if (!isActive()) {
            context.drawingSurfaceEnded();
        }
    }

    /** Applies the specified line style to this drawing surface's
     * graphics context.
     * @param lineStyle the line style to apply
     */

    private void applyLineStyle(PdfLineStyle lineStyle) {
        if (lineStyle == null) {
            throw new IllegalArgumentException(messages[1]);
        }
        if (context.getGState().getLineStyle().getCapStyle() != lineStyle.getCapStyle()) {
            context.getGState().getLineStyle().setCapStyle(lineStyle.getCapStyle());
            context.getGraphics().setLineCap(lineStyle.getCapStyle().toMLLineCapStyle());
        }
        if (context.getGState().getLineStyle().getJoinStyle() != lineStyle.getJoinStyle()) {
            context.getGState().getLineStyle().setJoinStyle(lineStyle.getJoinStyle());
            context.getGraphics().setLineJoin(lineStyle.getJoinStyle().toMLLineJoinStyle());
        }
        if (context.getGState().getLineStyle().getMiterLimit() != lineStyle.getMiterLimit()) {
            context.getGState().getLineStyle().setMiterLimit(lineStyle.getMiterLimit());
            context.getGraphics().setMiterLimit(lineStyle.getMiterLimit());
        }
        if (context.getGState().getLineStyle().getWidth() != lineStyle.getWidth()) {
            context.getGState().getLineStyle().setWidth(lineStyle.getWidth());
            context.getGraphics().setLineWidth(lineStyle.getWidth());
        }
        applyDashPattern(lineStyle.getDashPattern(), lineStyle.getDashPhase());
    }

    /** Applies a dash pattern and phase to the drawing surface, if
     * necessary.  The dash pattern/phase is only applied when the
     * existing dash pattern or phase differs from the requested
     * pattern or phase.
     * @param dashPattern the dash pattern to apply
     * @param dashPhase the dash phase to apply
     */

    private void applyDashPattern(double[] dashPattern, int dashPhase) {
        if (context.getGState().getLineStyle().getDashPhase() != dashPhase || dashPatternDiffers(dashPattern, context.getGState().getLineStyle().getDashPattern())) {
            double[] requestedDashPattern = Arrays.copyOf(dashPattern, dashPattern.length);
            context.getGraphics().setDashPattern(requestedDashPattern, dashPhase);
            context.getGState().getLineStyle().setDashPhase(dashPhase);
            context.getGState().getLineStyle().setDashPattern(requestedDashPattern);
        }
    }

    /** Determines if two dash patterns differ.
     * @param requestedDashPattern the dash pattern we want to apply
     * @param graphicsContextDashPattern the dash pattern we currently have
     */

    private boolean dashPatternDiffers(double[] requestedDashPattern, double[] graphicsContextDashPattern) {
        if (requestedDashPattern.length != graphicsContextDashPattern.length) {
            return true;
        }
        for (int i = 0; i < graphicsContextDashPattern.length; i++) {
            if (requestedDashPattern[i] != graphicsContextDashPattern[i]) {
                return true;
            }
        }
        return false;
    }

    /** Applies a matrix transformation to this drawing surface.  If the
     * transformation is known to be identity, no transformation is applied.
     * @param pdfTransform the transformation to apply.
     */

    @Override
    public void applyTransformation(PdfTransform pdfTransform) {
        if (pdfTransform.isIdentity()) {
            return;
        }
        context.getGraphics().transform(pdfTransform);
        context.getGState().getCTM().concat(pdfTransform);
    }

    /**
     * Places an image at the desired point.
     *
     * @param name the name of the image resource to be used
     * @param alternateColorSpaceName the name of the alternate color space
     * to be used with the image, may be null
     * @param pdfPoint the desired destination of the image
     */
    @Override
    public void placeImage(String name, String alternateColorSpaceName, PdfPoint pdfPoint) {
        PdfImageResource image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(messages[18] + name);
        }
        placeImage(name, alternateColorSpaceName, new PdfBounds(pdfPoint.getX(), pdfPoint.getY(), image.getImageInfo().getWidth(), image.getImageInfo().getHeight()));
    }

    /**
     * Places an image in the desired bounds.
     *
     * @param name the name of the image resource to be used
     * @param alternateColorSpaceName the name of the alternate color space
     * to be used with the image, may be null
     * @param pdfBounds the bounds in which the image should be drawn
     */
    @Override
    public void placeImage(String name, String alternateColorSpaceName, PdfBounds pdfBounds) {
        PdfImageResource image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(messages[5] + name);
        }
        PdfTransform placement = PdfTransform.scale(pdfBounds.getWidth(), pdfBounds.getHeight());
        placement.getMatrix()[4] = pdfBounds.getLeft();
        placement.getMatrix()[5] = pdfBounds.getBottom();

        drawImage(name, image, alternateColorSpaceName, placement);
    }

    /**
     * Places an image according to the desired transform.
     *
     * @param name the name of the image resource to be used
     * @param alternateColorSpaceName the name of the alternate color space
     * to be used with the image, may be null
     * @param pdfTransform the affine transformation describing the
     * desired destination of the image
     */
    @Override
    public void placeImage(String name, String alternateColorSpaceName, PdfTransform pdfTransform) {
        // lookup the image
        PdfImageResource image = context.getGlobalResources().getImages().get(name);
        if (image == null) {
            throw new PdfException(messages[4] + name);
        }
        drawImage(name, image, alternateColorSpaceName, pdfTransform);
    }

    /**
     * Handles the act of drawing an image to the current canvas.
     *
     * @param resourceName the name of the image resource
     * @param image the image to be drawn
     * @param alternateColorSpaceName the alternate color space name
     * @param pdfTransform the transform defining the canvas
     */
    private void drawImage(String resourceName, PdfImageResource image, String alternateColorSpaceName, PdfTransform pdfTransform) {
        if (!pdfTransform.isInvertable()) {
            // we can't deal with this, so go no further
            return;
        }
        PdfTransform inverse = pdfTransform.getInverse();

        applyTransformation(pdfTransform);
        context.referToColorSpace(alternateColorSpaceName);
        String imageName = context.referToImage(resourceName);
        context.getGraphics().xObject(imageName);
        applyTransformation(inverse);
    }

    /**
     * Places a template in the desired location.
     *
     * @param name the name of the template to be placed
     * @param pdfPoint the desired destination of the template
     */
    @Override
    public void placeTemplate(String name, PdfPoint pdfPoint) {
        // lookup the template
        PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[14] + name);
        }
        placeTemplate(name, new PdfBounds(pdfPoint.getX(), pdfPoint.getY(), template.getTemplate().getBounds().getWidth(), template.getTemplate().getBounds().getHeight()));
    }

    /**
     * Places a template according to the desired transform.   If the
     * template's bounding box is a different size than the requested
     * bounds, then the template is scaled to fill the requested
     * bounds.
     *
     * @param name the name of the template to be placed
     * @param pdfBounds the bounds in which the template should be
     * placed, in the current coordinate system
     */
    @Override
    public void placeTemplate(String name, PdfBounds pdfBounds) {
        // lookup the template
        PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[2] + name);
        }
        PdfBounds templateBounds = template.getTemplate().getBounds();
        PdfTransform placement = PdfTransform.scale(pdfBounds.getWidth() / templateBounds.getWidth(), pdfBounds.getHeight() / templateBounds.getHeight());
        placement.getMatrix()[4] = pdfBounds.getLeft();
        placement.getMatrix()[5] = pdfBounds.getBottom();
        drawTemplate(name, template, placement);
    }

    /**
     * Places a template according to the desired transform.
     *
     * @param name the name of the template to be placed
     * @param pdfTransform the affine transformation representing
     * the location in which the template should be placed, in the
     * current coordinate system.  No scaling to the template bounding box
     * is performed.
     */
    @Override
    public void placeTemplate(String name, PdfTransform pdfTransform) {
        // lookup the template
        PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
        if (template == null) {
            throw new PdfException(messages[6] + name);
        }
        drawTemplate(name, template, pdfTransform);
    }

    /**
     * Performs the actual work of drawing a template to the rendering
     * canvas.
     *
     * @param resourceName the name of the template resource to be placed
     * @param template the template to be placed
     * @param pdfTransform the transform to apply before drawing the template
     */
    private void drawTemplate(String resourceName, PdfTemplateResource template, PdfTransform pdfTransform) {
        if (!pdfTransform.isInvertable()) {
            // we can't deal with this, so go no further
            return;
        }
        PdfTransform inverse = pdfTransform.getInverse();

        applyTransformation(pdfTransform);
        String templateName = context.referToTemplate(resourceName);
        context.getGraphics().xObject(templateName);
        applyTransformation(inverse);
    }

    /** Begins a marked content block with the specified purpose.
     * @param purpose the purpose of the marked content block.
     */

    @Override
    public void beginMarkedContent(String purpose) {
        if (purpose == null) {
            throw new IllegalArgumentException(messages[3]);
        }
        context.getGraphics().BMC(purpose);
    }

    /** Ends a marked content block previously started with beginMarkedContent.
     */

    @Override
    public void endMarkedContent() {
        context.getGraphics().EMC();
    }
    // <editor-fold defaultstate="collapsed" desc="Unravel strings [String deobfuscation code]">

    private static final String[] messages;

    static {
        String[] table = new String[22];
        table[0] = unravel("");
        table[1] = unravel("");
        table[2] = unravel("");
        table[3] = unravel("");
        table[4] = unravel("");
        table[5] = unravel("");
        table[6] = unravel("");
        table[7] = unravel("");
        table[8] = unravel("");
        table[9] = unravel("");
        table[10] = unravel("");
        table[11] = unravel("");
        table[12] = unravel("");
        table[13] = unravel("");
        table[14] = unravel("");
        table[15] = unravel("");
        table[16] = unravel("");
        table[17] = unravel("");
        table[18] = unravel("");
        table[19] = unravel("");
        table[20] = unravel("");
        table[21] = unravel("");
        messages = table;
    }

    /** XORs each character with a repeating five-value key. */
    private static String unravel(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
    // </editor-fold>
}
