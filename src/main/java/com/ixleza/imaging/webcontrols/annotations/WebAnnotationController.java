package com.ixleza.imaging.webcontrols.annotations;

import com.ixleza.annotate.AnnotationBrush;
import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.AnnotationPen;
import com.ixleza.annotate.MirrorDirection;
import com.ixleza.annotate.renderer.AnnotationRenderingEngine;
import com.ixleza.annotate.renderer.BufferedImageRenderEnvironment;
import com.ixleza.annotate.renderer.RenderingEngineRegistrar;
import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.InvalidOperationException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

public class WebAnnotationController {
    // Factor applied to the annotation bounds when sizing the image.
    private double scale = 1.0d;

    public WebAnnotationController() {
        
    }

    /**
     * Clone the input annotation. If the annotation's boolean flag property is set
     * and it has a brush property, the clone's brush gets an alpha of 128 and the
     * flag is cleared on the clone.
     */
    private static AnnotationData cloneWithBrushAlpha(AnnotationData input) {
        AnnotationData clone = (AnnotationData) input.clone();
        PropertyAccessor brush = PropertyAccessor.fromName(input.getClass(), strings[8]);
        PropertyAccessor flag = PropertyAccessor.fromName(input.getClass(), strings[7]);
        boolean flagSet;
        if (flag != null) {
            flagSet = (Boolean) flag.getValue(input);
        } else {
            flagSet = false;
        }
        if (!flagSet || brush == null) {
            return clone;
        }
        AnnotationBrush value = (AnnotationBrush) brush.getValue(clone);
        Color c = value.getColor();
        value.setColor(new Color(128, c.getR(), c.getG(), c.getB()));
        flag.setValue(clone, false);
        brush.setValue(clone, value);
        return clone;
    }

    /**
     * Create a second annotation of the same type that only draws the pen, with a
     * transparent brush and a size reduced by one pixel at the given scale.
     * The pen of the input annotation is replaced by a transparent one.
     * Returns null if there is no visible pen, the annotation has zero width and height,
     * or the reduced size is not positive.
     *
     * @param input the annotation to copy
     * @param scaleX the X scale factor
     * @param scaleY the Y scale factor
     *
     * @return the new annotation data object, or null
     */
    private static AnnotationData createPartialAnnotation(AnnotationData input, float scaleX, float scaleY) {
        AnnotationData data;
        Class c = input.getClass();
        PropertyAccessor pen = PropertyAccessor.fromName(c, strings[6]);
        AnnotationPen originalPen = null;
        if (pen != null) {
            originalPen = (AnnotationPen) pen.getValue(input);
        }
        boolean isEmpty = input.getWidth() == 0.0d && input.getHeight() == 0.0d;
        if (originalPen == null) {
            return null;
        }
        if (originalPen.getColor().getA() == 0) {
            return null;
        }
        if (isEmpty) {
            return null;
        }
        Point2D size = new Point2D.Float((float) (input.getWidth() - Math.floor(1.0d / scaleX)), (float) (input.getHeight() - ((float) Math.floor(1.0d / scaleY))));
        if (!(size.getX() > 0.0d)) {
            return null;
        }
        if (!(size.getY() > 0.0d)) {
            return null;
        }
        PropertyAccessor brush = PropertyAccessor.fromName(c, strings[2]);
        PropertyAccessor collection = PropertyAccessor.fromName(c, strings[4]);
        PropertyAccessor firstCopied = PropertyAccessor.fromName(c, strings[1]);
        PropertyAccessor secondCopied = PropertyAccessor.fromName(c, strings[3]);
        AnnotationPen transparentPen = originalPen.clone();
        transparentPen.setColor(new Color(0, 0, 0, 0));
        pen.setValue(input, transparentPen);
        try {
            data = (AnnotationData) c.getConstructor().newInstance();
        } catch (Throwable ex) {
            throw new InvalidOperationException(strings[5] + c.getName() + strings[0] + ex.getMessage());
        }
        data.setRotation(input.getRotation());
        data.setTransform(input.getTransform());
        if (input.isMirroredHorizontally()) {
            data.mirror(MirrorDirection.HORIZONTAL, true);
        }
        if (input.isMirroredVertically()) {
            data.mirror(MirrorDirection.VERTICAL, true);
        }
        if (collection != null) {
            ((Collection) collection.getValue(data)).addAll((Collection) collection.getValue(input));
        }
        if (firstCopied != null) {
            firstCopied.setValue(data, firstCopied.getValue(input));
        }
        if (secondCopied != null) {
            secondCopied.setValue(data, secondCopied.getValue(input));
        }
        data.setWidth(size.getX());
        data.setHeight(size.getY());
        data.setLocation(input.getLocation());
        if (brush != null) {
            brush.setValue(data, new AnnotationBrush(new Color(0, 0, 0, 0)));
        }
        pen.setValue(data, originalPen);
        return data;
    }
        
    /** 
     * Create an image based on the input annotation, rendered with the
     * engine registered for the annotation's type.
     * 
     * @param anno The annotation to render
     * @return An image that shows what the annotation contains.
     * @throws java.io.IOException 
     */
    @AtalaInternal
    public AtalaImage createAnnotationImage(AnnotationData anno) throws IOException {
        AnnotationRenderingEngine engine = RenderingEngineRegistrar.getInstance().getRenderingEngine(anno.getClass());
        return createAnnotationImage(anno, engine);
    }
    
    /** 
     * Create an image based on the input annotation data and a provided rendering engine.
     * The image size is the annotation's bounds multiplied by this instance's scale,
     * or 64x64 if that size is empty.
     * 
     * @param anno the annotation to render
     * @param engine the engine used for rendering
     * @return the rendered image
     */
    protected AtalaImage createAnnotationImage(AnnotationData anno, AnnotationRenderingEngine engine) throws IOException {
        // scale the image to the size in pixels
        // of the annotation
        Dimension2D bounds = new Dimension((int)Math.round(anno.getBounds().getWidth() * scale), (int)Math.round(anno.getBounds().getHeight() * scale));
        float scaleX = (float) (bounds.getWidth() / anno.getBounds().getWidth());
        float scaleY = (float) (bounds.getHeight() / anno.getBounds().getHeight());
        if (bounds.getWidth() == 0 && bounds.getHeight() == 0)
            bounds = new Dimension(64, 64);
        AnnotationData partial = null;

        AnnotationData d = cloneWithBrushAlpha(anno);
        partial = createPartialAnnotation(d, scaleX, scaleY);
            
        AtalaImage img = new AtalaImage((int)bounds.getWidth(), (int)bounds.getHeight(), PixelFormat.PIXEL_32BPP_BGRA);
        // transform mapping the annotation onto the
        // image
        AffineTransform dt = new AffineTransform();        
        dt.scale(scaleX, scaleY);
        dt.translate(-d.getBounds().getX(), -d.getBounds().getY());
        BufferedImage bi = img.toBufferedImage();
        BufferedImageRenderEnvironment renv = new BufferedImageRenderEnvironment(bi);
        renv.getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renv.getGraphics().transform(dt);
        
        engine.renderAnnotation(d, renv);
        if(partial != null)
            engine.renderAnnotation(partial, renv);
            
        return AtalaImage.fromBufferedImage(bi);
    }

private static final String[] strings;
    static {

        String[] table = new String[9];
        int index = 0;
        String encoded = "";
        int state = -1;

        decode:
        while (true) {
            int prevState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // a one-character string is decoded before the length check
            boolean xorPending = length == 1;
            while (true) {
                if (xorPending) {
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 18;
                            break;
                        case 1:
                            key = 56;
                            break;
                        case 2:
                            key = 61;
                            break;
                        case 3:
                            key = 2;
                            break;
                        default:
                            key = 85;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ key);
                    pos++;
                    xorPending = false;
                    continue;
                }
                if (length <= pos) {
                    table[index] = new String(chars).intern();
                    switch (prevState) {
                        case 0:
                            index = 2;
                            state = 1;
                            break;
                        case 1:
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            index = 4;
                            state = 3;
                            break;
                        case 3:
                            index = 5;
                            state = 4;
                            break;
                        case 4:
                            index = 6;
                            state = 5;
                            break;
                        case 5:
                            index = 7;
                            state = 6;
                            break;
                        case 6:
                            index = 8;
                            state = 7;
                            break;
                        case 7:
                            strings = table;
                            break decode;
                        default:
                            index = 1;
                            state = 0;
                            break;
                    }
                    encoded = "";
                    continue decode;
                }
                xorPending = true;
            }
        }
    }
}
