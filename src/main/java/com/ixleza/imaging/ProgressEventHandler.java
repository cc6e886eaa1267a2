package com.ixleza.imaging;

import java.util.EventListener;

/**
 * Receives the progress of a long operation (reading, writing or processing an image).
 */
public interface ProgressEventHandler extends EventListener {
	/**
	 * @param sender the object doing the work
	 * @param current the units done
	 * @param total the units to do
	 * @return true to ask the work to stop
	 */
	boolean progressChanged(Object sender, int current, int total);
}
