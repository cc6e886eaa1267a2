/*
 * Lets a PdfObjectArray be walked as Doubles in a for-each loop; each iterator() call returns a
 * new DoubleIterator built on this wrapper.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.internals.PdfObjectArray;

import java.util.Iterator;

final class DoubleIterable implements Iterable<Double>
{
	final PdfObjectArray source;

	DoubleIterable(PdfObjectArray source)
	{
		this.source = source;
	}

	@Override
	public Iterator<Double> iterator()
	{
		return new DoubleIterator(this);
	}
}
