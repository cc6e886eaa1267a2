/*
 * Checks that the static gate of each product class refuses to run: checkLicense throws the
 * licence exception, isLicensed is false, and getIdentity returns the same instance on every call.
 * Metadata calls routed through a product also fail. ProductMetadata, called directly, still
 * stores values keyed by token, identity and key together.
 */
package com.ixleza.products;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.products.imaging.ImagingProduct;
import com.ixleza.products.imaging.SignatureChecker;
import com.ixleza.products.ocr.JoltOcrProduct;
import com.ixleza.products.ocr.JoltTesseractProduct;
import com.ixleza.products.office.JoltOfficeProduct;
import com.ixleza.products.webcapture.WebCaptureProduct;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** C2, C3, S6, S7, P1, P2: every product gate refuses in an unlicensed, unsigned build. */
class ProductLicenceTest
{
	@Test
	void imagingRefuses()
	{
		assertThrows(IxlezaLicenseException.class, ImagingProduct::checkLicense);
		assertFalse(ImagingProduct.isLicensed());
		assertSame(ImagingProduct.getIdentity(), ImagingProduct.getIdentity());
		// Only RuntimeException is required, so any runtime failure from setMetadata satisfies the
		// check.
		assertThrows(RuntimeException.class, () -> ImagingProduct.setMetadata(new ProductToken(), "k", "v"));
	}

	@Test
	void webCaptureRefuses()
	{
		assertThrows(IxlezaLicenseException.class, WebCaptureProduct::checkLicense);
		assertFalse(WebCaptureProduct.isLicensed());
		assertFalse(WebCaptureProduct.isVrsLicensed());
		assertSame(WebCaptureProduct.getIdentity(), WebCaptureProduct.getIdentity());
	}

	@Test
	void officeRefuses()
	{
		assertThrows(IxlezaLicenseException.class, JoltOfficeProduct::checkLicense);
		// containsFlag is gated like checkLicense, so a flag lookup also throws the licence
		// exception.
		assertThrows(IxlezaLicenseException.class, () -> JoltOfficeProduct.containsFlag("f"));
		assertFalse(JoltOfficeProduct.isLicensed());
		assertSame(JoltOfficeProduct.getIdentity(), JoltOfficeProduct.getIdentity());
	}

	@Test
	void tesseractRefuses()
	{
		assertThrows(IxlezaLicenseException.class, JoltTesseractProduct::checkLicense);
		assertFalse(JoltTesseractProduct.isLicensed());
		assertSame(JoltTesseractProduct.getIdentity(), JoltTesseractProduct.getIdentity());
	}

	@Test
	void ocrRefusesAndKeepsNoMetadata()
	{
		assertThrows(IxlezaLicenseException.class, JoltOcrProduct::checkLicense);
		assertThrows(IxlezaLicenseException.class, () -> JoltOcrProduct.getFlag("f"));
		assertFalse(JoltOcrProduct.isLicensed());
		// Without a licence no expiry date is known and the evaluation flag reads false.
		assertNull(JoltOcrProduct.getExpirationDate());
		assertFalse(JoltOcrProduct.getIsEvaluation());
		assertSame(JoltOcrProduct.getIdentity(), JoltOcrProduct.getIdentity());
		ProductToken token = new ProductToken();
		assertThrows(RuntimeException.class, () -> JoltOcrProduct.setMetadata(token, "k", "v"));
		assertThrows(RuntimeException.class, () -> JoltOcrProduct.getMetadata(token, "k"));
	}

	@Test
	void metadataIsKeptPerTokenIdentityAndKey()
	{
		ProductToken a = new ProductToken();
		ProductToken b = new ProductToken();
		Identity id = ImagingProduct.getIdentity();
		ProductMetadata.setData(a, id, "key", "one");
		assertEquals("one", ProductMetadata.getData(a, id, "key"));
		// Token b never stored a value, so the same identity and key give null for it.
		assertNull(ProductMetadata.getData(b, id, "key"));
		// Another product's identity with the same token and key also gives null, so identity is
		// part of the lookup key.
		assertNull(ProductMetadata.getData(a, WebCaptureProduct.getIdentity(), "key"));
		// SignatureChecker reports this test class as unsigned.
		assertFalse(SignatureChecker.isAtalaSigned(ProductLicenceTest.class));
	}
}
