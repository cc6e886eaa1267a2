/*
 * Answers licence questions about a product identity through static methods only. In this build
 * every answer is the negative or empty one, so throwIfNotLicensed always ends in an exception.
 */
package com.ixleza.licensing;

import com.ixleza.products.Identity;

import java.util.Date;

/**
 * Validates product licences. No licence is installed with this build, so every product is
 * refused: nothing is licensed, no flag is present and the jar signature check is not bypassed.
 */
public final class LicenseValidator
{
	/**
	 * Private constructor, so the class cannot be instantiated and serves only as a holder of
	 * static methods.
	 */
	private LicenseValidator()
	{
	}

	public static boolean byPassJarSignCheck()
	{
		return false;
	}

	public static boolean isLicensed(Identity identity)
	{
		return false;
	}

	public static void throwIfNotLicensed(Identity identity)
	{
		// The message is built with identity.getName(), so a null identity fails here with a
		// NullPointerException instead.
		if (!isLicensed(identity))
			throw new IxlezaLicenseException("No licence was found for " + identity.getName() + ".");
	}

	public static boolean containsFlag(Identity identity, String flag)
	{
		return false;
	}

	public static String getFlagValue(Identity identity, String flag)
	{
		// Null means the flag has no value, so callers must check for it.
		return null;
	}

	public static Date getExpirationDate(Identity identity)
	{
		// Null means that no expiration date is known.
		return null;
	}

	public static boolean getIsEvaluation(Identity identity)
	{
		return false;
	}
}
