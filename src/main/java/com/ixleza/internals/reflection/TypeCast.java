/*
 * Casts by checking the runtime type; null is never an instance, so it gives null.
 */
package com.ixleza.internals.reflection;

/**
 * Checked cast that gives null instead of throwing.
 */
public final class TypeCast {
	private TypeCast() {
	}

	/**
	 * Returns the object if it is an instance of the type, null otherwise.
	 */
	public static Object as(Object o, Class<?> type) {
		return type.isInstance(o) ? o : null;
	}
}
