/*
 * Receives the rows a codec hands out, one call per row, in the order the codec sends them.
 */
package com.ixleza.imaging.codec;

import java.util.EventListener;

public interface ScanlineListener extends EventListener {
	void scanlineEventOccurred(ScanlineEvent event);
}
