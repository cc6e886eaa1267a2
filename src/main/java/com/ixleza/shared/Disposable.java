/*
 * A single-method interface for releasing held resources.
 */
package com.ixleza.shared;

/**
 * An object holding resources that are freed by {@link #dispose()}.
 */
public interface Disposable {
	void dispose();
}
