/*
 * Abstract review process whose subclasses supply the process name and pass their state names to
 * the constructor.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**
 * A review process that an annotation's review state belongs to: its name and the names of its states, by index.
 */
public abstract class ReviewProcess {
	private final String[] stateNames;

	protected ReviewProcess(String[] stateNames) {
		this.stateNames = stateNames;
	}

	public abstract String getProcessName();
}
