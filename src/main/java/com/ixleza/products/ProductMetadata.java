/*
 * Keeps one global string store keyed by token, identity and key name, so a value can be read back
 * only with the same token and identity objects used to set it.
 */
package com.ixleza.products;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stores metadata per product token, product identity and key.
 */
@AtalaInternal
public final class ProductMetadata
{
	/**
	 * Static and shared by all callers; every access goes through the synchronized methods, which
	 * lock on the class.
	 */
	private static final Map<Entry, String> data = new HashMap<Entry, String>();

	private ProductMetadata()
	{
	}

	public static synchronized void setData(ProductToken token, Identity identity, String key, String value)
	{
		data.put(new Entry(token, identity, key), value);
	}

	public static synchronized String getData(ProductToken token, Identity identity, String key)
	{
		// Null when nothing was stored for this exact triple.
		return data.get(new Entry(token, identity, key));
	}

	private static final class Entry
	{
		private final ProductToken token;
		private final Identity identity;
		private final String key;

		Entry(ProductToken token, Identity identity, String key)
		{
			this.token = token;
			this.identity = identity;
			this.key = key;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof Entry))
				return false;
			Entry e = (Entry) o;
			// Token and identity match by reference, so two distinct tokens are different keys
			// even if equal; the key string matches by value, null included.
			return token == e.token && identity == e.identity && Objects.equals(key, e.key);
		}

		@Override
		public int hashCode()
		{
			// Identity hash codes agree with the reference comparison in equals.
			return Objects.hash(System.identityHashCode(token), System.identityHashCode(identity), key);
		}
	}
}
