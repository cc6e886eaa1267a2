/*
 * Holds a product's name, key and version list, none of which change after construction.
 */
package com.ixleza.products;

/**
 * The licence identity of a product: its name, its key and the versions it covers.
 */
public abstract class Identity
{
	private final String name;
	private final String key;
	private final int[] versions;

	protected Identity(String name, String key, int[] versions)
	{
		this.name = name;
		this.key = key;
		// Copying the array here and again in getVersions keeps callers from changing the stored
		// versions; a null array throws NullPointerException.
		this.versions = versions.clone();
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public int[] getVersions()
	{
		return versions.clone();
	}
}
