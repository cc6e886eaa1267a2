/*
 * Maps the os.name system property to one of five values by its prefix.
 */
package com.ixleza.shared;

/**
 * The operating system families the code tells apart, from the os.name property.
 */
public enum OperatingSystem {
	Win2003,
	Linux,
	MacOS,
	Mac,
	Unknown;

	public static OperatingSystem getOS() {
		// A missing property becomes "", which gives Unknown.
		String name = System.getProperty("os.name", "");
		if (name.startsWith("Windows"))
			return Win2003;
		if (name.startsWith("Linux"))
			return Linux;
		// Must come before the plain Mac test, which "Mac OS X" would also pass.
		if (name.startsWith("Mac OS X"))
			return MacOS;
		if (name.startsWith("Mac"))
			return Mac;
		return Unknown;
	}
}
