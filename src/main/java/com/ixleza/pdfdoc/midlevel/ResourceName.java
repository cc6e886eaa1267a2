/*
 * Maps stored names: resolve and toClassName return their input unchanged, and resolveMethodName
 * finds how a public method is spelled.
 */
package com.ixleza.pdfdoc.midlevel;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Maps the names the code stores to the names Java uses for classes and methods.
 */
public final class ResourceName {
	private ResourceName() {
	}

	/**
	 * The base name of a resource (such as a message bundle) for a stored name.
	 */
	public static String resolve(String name) {
		return name;
	}

	/**
	 * The Java class name for a stored type name.
	 */
	public static String toClassName(String name) {
		return name;
	}

	/**
	 * The name of the public method of the class that matches the stored name, ignoring case,
	 * and takes the given parameter types; the stored name itself if none does.
	 */
	public static String resolveMethodName(String name, Class<?> c, Class<?>[] args) {
		// The first match in getMethods order wins. Parameter classes must be equal at every
		// position, so a subtype does not match.
		for (Method m : c.getMethods())
			if (m.getName().equalsIgnoreCase(name) && Arrays.equals(m.getParameterTypes(), args))
				return m.getName();
		return name;
	}
}
