/*
 * Finds a declared field by name, searching the class and then each superclass, and sets it
 * reflectively after making it accessible.
 */
package com.ixleza.internals.reflection;

import java.lang.reflect.Field;

/**
 * Sets a field, of any access, found by name in a class or its superclasses.
 */
public final class FieldAccessor {
	private final Field field;

	private FieldAccessor(Field field) {
		this.field = field;
	}

	/**
	 * @return the accessor of the named field, or null if the class has none
	 */
	public static FieldAccessor fromName(Class<?> type, String name) {
		// The nearest class that declares the name wins, so a subclass field hides one of the same
		// name higher up.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return new FieldAccessor(field);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	public void setValue(Object target, Object value) {
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
