/*
 * Walks an annotation tree in pre-order with an explicit stack instead of recursion.
 */
package com.ixleza.annotate;

import com.ixleza.internals.reflection.TypeCast;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Gives the source of a DFAnnotationDataIterator, then the items of each layer, each before
 * its own nested items.
 */
class DepthFirstAnnotationDataIterator implements Iterator<AnnotationData> {
	private final Deque<AnnotationData> pending = new ArrayDeque<AnnotationData>();

	DepthFirstAnnotationDataIterator(DFAnnotationDataIterator iterable) {
		AnnotationData source = DFAnnotationDataIterator.getSource(iterable);
		if (source != null)
			pending.push(source);
	}

	public boolean hasNext() {
		return !pending.isEmpty();
	}

	public AnnotationData next() {
		if (pending.isEmpty())
			throw new NoSuchElementException();
		AnnotationData current = pending.pop();
		LayerData layer = (LayerData) TypeCast.as(current, LayerData.class);
		// Items are pushed last to first, so the first item is popped next. For example, a layer
		// [A, B] where A holds [C] yields the layer, A, C, B.
		if (layer != null)
			for (int i = layer.getItems().size() - 1; i >= 0; i--)
				pending.push(layer.getItems().get(i));
		return current;
	}
}
