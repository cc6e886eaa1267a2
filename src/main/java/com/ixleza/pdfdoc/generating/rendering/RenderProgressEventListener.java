/*
 * A callback interface that receives RenderProgressEvent notifications during a document render.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventListener;

/** Listens to the progress of a document render. */
public interface RenderProgressEventListener extends EventListener {
    void renderProgressOccurred(RenderProgressEvent event);
}
