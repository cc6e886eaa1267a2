/*
 * Interface a page parser draws through. Graphics state, alpha, stroke and fill colours and clips
 * are set by calls separate from the shapes and images drawn. getMode and drawsDirectly let a
 * caller ask what kind of renderer it holds, and drawImage also carries a cached flag, an object
 * reference id and a previous-use value.
 */
package org.jpedal.render;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import org.jpedal.objects.GraphicsState;

/**
 * what the parser draws into
 */
public interface DynamicRenderer {

    void setGraphicsState(int type, float alpha, int blendMode);

    void drawImage(int pageNumber, BufferedImage image, GraphicsState gs, boolean alreadyCached, int objectRefID, int previousUse);

    void resetColorState();

    void drawClip(GraphicsState gs, Shape defaultClip, boolean alwaysDraw);

    void drawStrokeColor(Paint color);

    void drawFillColor(Paint color);

    void setAlpha(int type, float alpha, int blendMode);

    boolean drawsDirectly();

    void drawShapeFlagged(Shape shape, GraphicsState gs, int cmd, boolean flag);

    RenderingMode getMode();

    void drawShape(Shape shape, GraphicsState gs, int cmd);
}
