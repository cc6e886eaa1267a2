/*
 * Bundles what a CMS signature needs: the signer's certificate chain, the digest method and the
 * private key that signs. All three are final and are returned exactly as they were passed in.
 */
package com.ixleza.pdfdoc.digitalsignatures;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * What a CMS signature is made from: the signer's certificate chain, the digest method and the signer's private key.
 */
public class CmsInformation
{
	/**
	 * Stored as passed, not copied, so later changes to the caller's list show here.
	 */
	private final List<X509Certificate> certificates;
	private final PdfContentDigestMethod contentDigestMethod;
	/**
	 * Held for the lifetime of this object, so anything that holds the object can reach the key.
	 */
	private final PrivateKey signerPrivateKey;

	public CmsInformation(List<X509Certificate> certificates, PdfContentDigestMethod contentDigestMethod, PrivateKey signerPrivateKey)
	{
		this.certificates = certificates;
		this.contentDigestMethod = contentDigestMethod;
		this.signerPrivateKey = signerPrivateKey;
	}

	public List<X509Certificate> getCertificates()
	{
		return certificates;
	}

	public PdfContentDigestMethod getContentDigestMethod()
	{
		return contentDigestMethod;
	}

	public PrivateKey getSignerPrivateKey()
	{
		return signerPrivateKey;
	}
}
