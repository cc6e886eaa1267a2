package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

/**
 * Determines the PdfFontEmbeddingPolicy to apply for a font resource
 * and its embedding permission.
 */
public interface PdfFontEmbeddingPolicyProvider {

	/**
	 * Provide a PdfFontEmbeddingPolicy for the specified parameters.
	 * @param fontResource the font resource
	 * @param permission the embedding permission of the font
	 * @return the policy to apply
	 */
    public PdfFontEmbeddingPolicy providePolicy(PdfFontResource fontResource,
                                                PdfFontEmbeddingPermission permission);
}
