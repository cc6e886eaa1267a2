/*
 * Holds the CMS information a signature is made from; it is set once and cannot be changed.
 */
package com.ixleza.pdfdoc.digitalsignatures;

/**
 * A digital signature to be written into a PDF, with the CMS information it is made from.
 */
public class BaseSignature
{
	private final CmsInformation cmsInformation;

	public BaseSignature(CmsInformation cmsInformation)
	{
		this.cmsInformation = cmsInformation;
	}

	public CmsInformation getCmsInformation()
	{
		return cmsInformation;
	}
}
