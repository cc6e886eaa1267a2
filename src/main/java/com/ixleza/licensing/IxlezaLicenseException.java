/*
 * An unchecked exception that carries a message, thrown when a licence check fails.
 */
package com.ixleza.licensing;

/**
 * Thrown when a product is used without a valid licence.
 */
public class IxlezaLicenseException extends RuntimeException
{
	public IxlezaLicenseException(String message)
	{
		super(message);
	}
}
