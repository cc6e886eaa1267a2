/*
 * Supplies a released image again on demand, and can itself be disposed when no longer needed.
 */
package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.shared.Disposable;

/**
 * Gives back an image that was let go, e.g. by reading it again from where it was stored.
 */
public interface ImageReloader extends Disposable {
	AtalaImage reload();
}
