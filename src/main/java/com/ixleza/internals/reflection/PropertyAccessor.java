/*
 * Looks up a JavaBeans property by name through the Introspector and reads or writes it by calling
 * its getter or setter reflectively. Failures surface as unchecked exceptions: a missing accessor
 * method or an access error becomes IllegalStateException, and a RuntimeException thrown by the
 * getter or setter is rethrown as it is.
 */
package com.ixleza.internals.reflection;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes one bean property of a class through its getter and setter.
 */
public class PropertyAccessor {
	private final PropertyDescriptor descriptor;

	private PropertyAccessor(PropertyDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * The accessor of the named property of the class, or null if the class has no such property.
	 */
	public static PropertyAccessor fromName(Class<?> c, String name) {
		try {
			// The Introspector's properties include those inherited from superclasses, and the
			// first one with a matching name is used.
			for (PropertyDescriptor d : Introspector.getBeanInfo(c).getPropertyDescriptors())
				if (d.getName().equals(name))
					return new PropertyAccessor(d);
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		return null;
	}

	public String getName() {
		return descriptor.getName();
	}

	public Class<?> getPropertyType() {
		return descriptor.getPropertyType();
	}

	public Method getReadMethod() {
		return descriptor.getReadMethod();
	}

	public boolean canWrite() {
		return descriptor.getWriteMethod() != null;
	}

	public Object getValue(Object target) {
		return invoke(descriptor.getReadMethod(), target);
	}

	public void setValue(Object target, Object value) {
		invoke(descriptor.getWriteMethod(), target, value);
	}

	private Object invoke(Method m, Object target, Object... args) {
		// A read-only or write-only property lacks one of its methods, and the call then fails
		// with the property's name.
		if (m == null)
			throw new IllegalStateException(descriptor.getName());
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
