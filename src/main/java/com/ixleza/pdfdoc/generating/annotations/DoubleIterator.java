/*
 * Walks the iterable's source from index 0 and turns each element into a double through Number;
 * the source is read live, so a size change during iteration shows.
 */
package com.ixleza.pdfdoc.generating.annotations;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class DoubleIterator implements Iterator<Double>
{
	private final DoubleIterable iterable;
	private int index;

	DoubleIterator(DoubleIterable iterable)
	{
		this.iterable = iterable;
	}

	@Override
	public boolean hasNext()
	{
		return index < iterable.source.size();
	}

	@Override
	public Double next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		return ((Number) iterable.source.get(index++)).doubleValue();
	}
}
