/*
 * The digest algorithms for a signed document's contents, each carrying its name as a string.
 */
package com.ixleza.pdfdoc.digitalsignatures;

/**
 * The hash algorithm that digests a signed document's contents.
 */
public enum PdfContentDigestMethod
{
	/**
	 * Each name equals the constant's own name; getHashName returns it without a hyphen.
	 */
	SHA1("SHA1"),
	SHA256("SHA256"),
	SHA384("SHA384"),
	SHA512("SHA512");

	private final String hashName;

	PdfContentDigestMethod(String hashName)
	{
		this.hashName = hashName;
	}

	/**
	 * Gets the algorithm's name as the JCA spells it in digest and signature names (SHA256, SHA256withRSA).
	 */
	public String getHashName()
	{
		return hashName;
	}
}
