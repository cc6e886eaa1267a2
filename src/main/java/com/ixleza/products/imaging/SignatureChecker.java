/*
 * Checks whether a class's code source carries at least one code signer.
 */
package com.ixleza.products.imaging;

import java.security.CodeSource;

/**
 * Tells whether a class was loaded from signed code.
 */
public final class SignatureChecker
{
	private SignatureChecker()
	{
	}

	public static boolean isAtalaSigned(Class<?> type)
	{
		CodeSource source = type.getProtectionDomain().getCodeSource();
		// No code source, or no signers, gives false; any signer at all counts.
		return source != null && source.getCodeSigners() != null && source.getCodeSigners().length > 0;
	}
}
