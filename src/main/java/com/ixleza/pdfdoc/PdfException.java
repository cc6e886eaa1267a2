package com.ixleza.pdfdoc;

/**
 * Unchecked exception for errors that occur while processing PDF data.
 */
public class PdfException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create a PdfException instance
	 * @param message the detail message
	 */
	public PdfException(String message)
	{
		super(message);
	}
}
