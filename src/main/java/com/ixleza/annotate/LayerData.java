/*
 * Layers nest because a layer is itself AnnotationData.
 */
package com.ixleza.annotate;

import java.util.ArrayList;

/**
 * A layer: annotations held in drawing order, any of which may be a layer again.
 */
public class LayerData extends AnnotationData {
	private static final long serialVersionUID = 1L;
	private ArrayList<AnnotationData> items = new ArrayList<AnnotationData>();

	public LayerData() {
	}

	@AtalaXmpProp
	public ArrayList<AnnotationData> getItems() {
		// Returns the live list; callers add and remove items through it.
		return items;
	}

	public Object clone() {
		LayerData copy = (LayerData) super.clone();
		// Each item is cloned into a new list, so nested layers are copied all the way down and
		// the copy shares no items.
		copy.items = new ArrayList<AnnotationData>();
		for (AnnotationData item : items)
			copy.items.add((AnnotationData) item.clone());
		return copy;
	}
}
