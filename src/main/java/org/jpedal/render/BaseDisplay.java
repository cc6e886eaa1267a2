/*
 * Implements DynamicRenderer by recording calls instead of drawing anything. Each entry is an
 * Object array with the arguments after the method name, in call order, with primitives boxed.
 * Callers read items afterwards to see which calls were made and in what order. It reports that it
 * never draws directly and always runs in NORMAL mode.
 */
package org.jpedal.render;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.jpedal.objects.GraphicsState;

/**
 * plain display (stand-in for the renderer, which is not rebuilt): keeps each call it is given,
 * as the call's name followed by its arguments
 */
public class BaseDisplay implements DynamicRenderer {

    /**
     * Grows with every call and is never emptied by this class, and its order matches the order of
     * the calls.
     */
    public final List<Object[]> items = new ArrayList<>();

    private final int type;
    private final Object renderData;

    public BaseDisplay(final int type, final Object renderData, final boolean flag) {
        this.type = type;
        this.renderData = renderData;
    }

    private void keep(final Object... call) {
        // The varargs array itself is stored, so drawFillColor(color) adds {"drawFillColor",
        // color}.
        items.add(call);
    }

    @Override
    public void setGraphicsState(final int type, final float alpha, final int blendMode) {
        keep("setGraphicsState", type, alpha, blendMode);
    }

    @Override
    public void drawImage(final int pageNumber, final BufferedImage image, final GraphicsState gs, final boolean alreadyCached, final int objectRefID, final int previousUse) {
        keep("drawImage", pageNumber, image, gs, alreadyCached, objectRefID, previousUse);
    }

    @Override
    public void resetColorState() {
        keep("resetColorState");
    }

    @Override
    public void drawClip(final GraphicsState gs, final Shape defaultClip, final boolean alwaysDraw) {
        keep("drawClip", gs, defaultClip, alwaysDraw);
    }

    @Override
    public void drawStrokeColor(final Paint color) {
        keep("drawStrokeColor", color);
    }

    @Override
    public void drawFillColor(final Paint color) {
        keep("drawFillColor", color);
    }

    @Override
    public void setAlpha(final int type, final float alpha, final int blendMode) {
        keep("setAlpha", type, alpha, blendMode);
    }

    @Override
    public boolean drawsDirectly() {
        // Always false, since nothing here draws.
        return false;
    }

    @Override
    public void drawShapeFlagged(final Shape shape, final GraphicsState gs, final int cmd, final boolean flag) {
        keep("drawShapeFlagged", shape, gs, cmd, flag);
    }

    @Override
    public RenderingMode getMode() {
        return RenderingMode.NORMAL;
    }

    @Override
    public void drawShape(final Shape shape, final GraphicsState gs, final int cmd) {
        keep("drawShape", shape, gs, cmd);
    }
}
