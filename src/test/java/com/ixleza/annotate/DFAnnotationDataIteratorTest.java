/*
 * Checks that DFAnnotationDataIterator walks an annotation tree depth-first, each node before its
 * children. A single item or an empty layer is yielded alone, the iterator ends with
 * NoSuchElementException, and a null root is refused.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** C7: walk annotations depth-first. The null-argument message is hidden (""). */
class DFAnnotationDataIteratorTest {
	/**
	 * Every item gets the same styles; only its text string differs.
	 */
	private static TextData text(String s) {
		return Styles.text(s, 0, 0, 10, 10, new Color(255, 0, 0), new Color(0, 0, 255), 1, new Color(0, 0, 0));
	}

	/**
	 * Goes through the Iterable form, so the list holds the iterator's own order.
	 */
	private static List<AnnotationData> walk(AnnotationData root) {
		List<AnnotationData> seen = new ArrayList<AnnotationData>();
		for (AnnotationData d : new DFAnnotationDataIterator(root))
			seen.add(d);
		return seen;
	}

	@Test
	void layerThenEachItemBeforeTheItemsNestedInIt() {
		TextData a = text("a"), b = text("b"), c = text("c"), d = text("d");
		LayerData group = new LayerData();
		group.getItems().add(b);
		group.getItems().add(c);
		LayerData layer = new LayerData();
		layer.getItems().add(a);
		layer.getItems().add(group);
		layer.getItems().add(d);
		// The root comes first, then a, then group before its own children b and c, and d last: a
		// pre-order depth-first walk.
		assertEquals(List.of(layer, a, group, b, c, d), walk(layer));
	}

	@Test
	void aSingleItemOrAnEmptyLayerYieldsOnlyItself() {
		TextData a = text("a");
		assertEquals(List.of(a), walk(a));
		LayerData empty = new LayerData();
		Iterator<AnnotationData> it = new DFAnnotationDataIterator(empty).iterator();
		// The root is yielded even when it holds no items.
		assertSame(empty, it.next());
		assertFalse(it.hasNext());
		assertThrows(NoSuchElementException.class, it::next);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new DFAnnotationDataIterator(null));
		assertEquals("", e.getMessage());
	}
}
