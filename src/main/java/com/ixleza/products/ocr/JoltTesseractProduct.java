/*
 * Exposes static license and metadata checks for one product, all built on a single lazily created
 * identity. Unless LicenseValidator reports a bypass, each call first confirms with
 * SignatureChecker.isAtalaSigned that LicenseValidator, or ProductMetadata for metadata calls, is
 * signed. It then delegates to LicenseValidator or ProductMetadata with the identity. The static
 * initializer builds the message table z and the lock that getIdentity and the metadata methods
 * synchronize on.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureChecker;

public final class JoltTesseractProduct {
	/**
	 * Created on the first getIdentity call and returned unchanged by every later call.
	 */
	private static JoltTesseractIdentity instance;
	private static Object lock;
	private static final String[] z;

	private JoltTesseractProduct() {
	}

	public static Identity getIdentity() {
		// Holding the lock makes concurrent first calls share one identity instead of each
		// building its own.
		synchronized (lock) {
			if (instance == null)
				instance = new JoltTesseractIdentity();

			return instance;
		}
	}

	public static void checkLicense() {
		Identity ident = JoltTesseractProduct.getIdentity();

		try {
			// When a bypass is reported, the signature check is skipped and only the license
			// validation below runs.
			if (!LicenseValidator.byPassJarSignCheck()) {
				try {
					if ( !SignatureChecker.isAtalaSigned(LicenseValidator.class))
						throw new IxlezaLicenseException(z[1]);
				} catch (IxlezaLicenseException ex) {
					throw ex;
				}

			}
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}

		// Reached only when the signature check passed or was skipped; the validator decides
		// whether to throw.
		LicenseValidator.throwIfNotLicensed(ident);
	}

	public static boolean containsFlag(String flag) {
		Identity ident = JoltTesseractProduct.getIdentity();

		try {
			if (!LicenseValidator.byPassJarSignCheck()) {
				try {
					if ( !SignatureChecker.isAtalaSigned(LicenseValidator.class))
						throw new IxlezaLicenseException(z[2]);
				} catch (IxlezaLicenseException ex) {
					throw ex;
				}
			}
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}

		return LicenseValidator.containsFlag(ident, flag);
	}

	public static boolean isLicensed() {
		Identity ident = JoltTesseractProduct.getIdentity();

		try {
			if (!LicenseValidator.byPassJarSignCheck()) {
				try {
					// Unlike checkLicense and containsFlag, a failed signature check returns false
					// here instead of throwing.
					if ( !SignatureChecker.isAtalaSigned(LicenseValidator.class))
						return false;
				} catch (IxlezaLicenseException ex) {
					throw ex;
				}

			}
		} catch (IxlezaLicenseException ex) {
			throw ex;
		}
		return LicenseValidator.isLicensed(ident);

	}

	@AtalaInternal
	public static void setMetadata(ProductToken inProduct, String inName,
			String inValue) {
		synchronized (lock) {
			// getIdentity locks the same object again; Java monitors are reentrant, so this nested
			// lock does not block.
			Identity ident = JoltTesseractProduct.getIdentity();

			try {
				// Here the signed class checked is ProductMetadata, not LicenseValidator, and a
				// failure raises a plain RuntimeException.
				if (!LicenseValidator.byPassJarSignCheck()
						&& !SignatureChecker.isAtalaSigned(ProductMetadata.class))
					throw new RuntimeException(z[0]);
			} catch (IxlezaLicenseException exception) {
				throw exception;
			}
			ProductMetadata.setData(inProduct,ident, inName, inValue);
		}
	}

	@AtalaInternal
	public static String getMetadata(ProductToken inProduct, String inName) {
		synchronized (lock) {
			Identity ident = JoltTesseractProduct.getIdentity();

			try {
				if (!LicenseValidator.byPassJarSignCheck()
						&& !SignatureChecker.isAtalaSigned(ProductMetadata.class))
					throw new RuntimeException(z[3]);
			} catch (IxlezaLicenseException exception) {
				throw exception;
			}
			return ProductMetadata.getData(inProduct,ident, inName);
		}
	}

	static {

		String[] encryptedStrings = new String[] { "", "", "", "" };
		String[] decryptedStrings = new String[encryptedStrings.length];

		for (int s = 0; s < encryptedStrings.length; s++) {
			String str = encryptedStrings[s];

			// decryption loop
			char[] chars = str.toCharArray();
			int n = 0;
			while (n < chars.length) {
				int k;
				// Same five-step XOR cycle as the identity class but with different keys; default
				// again covers remainder 4.
				switch (n % 5) {
				default:
					k = 82;
					break;
				case 0:
					k = 41;
					break;
				case 1:
					k = 9;
					break;
				case 2:
					k = 34;
					break;
				case 3:
					k = 9;
					break;
				}
				chars[n] = (char) (chars[n] ^ k);
				n++;
			}

			decryptedStrings[s] = new String(chars).intern();
		}
		z = decryptedStrings;
		// Every synchronized method needs this lock to be non-null, and class initialization
		// completes before any static method here runs.
		lock = new Object();
	}
}
