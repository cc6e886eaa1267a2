/*
 * Lets a drawing-list element hand over ready content-stream data as a StoredStream instead of
 * drawing operators.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;

/** An element of a drawing list that is content-stream text already (imported content). */
public interface ContentStreamElement {
    StoredStream getContent();
}
