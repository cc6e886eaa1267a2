package com.ixleza.products.office;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureChecker;

/**
 * Manage licensing, access to metadata needed by the Jolt Office product.
 * 
 */
public class JoltOfficeProduct {
	private static JoltOfficeIdentity identity = null;
	private static Object lock = new Object();

	private JoltOfficeProduct() {
	}

	/**
	 * Get the Identity of this product
	 */
	public static Identity getIdentity() {
		synchronized (lock) {
			if (identity != null)
				return identity;
			return identity = new JoltOfficeIdentity();
		}
	}

	/**
	 * Verifies that the running product is licensed.
	 * 
	 * @throws IxlezaLicenseException
	 *             the product is not licensed, or the licensing classes are
	 *             not Atala signed
	 */
	public static void checkLicense() {
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck()
				&& !SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
			throw new IxlezaLicenseException(m_rstrings[2]);
		}
		LicenseValidator.throwIfNotLicensed(id);
	}

	/**
	 * Determines if the specified flag is included in the license.
	 * 
	 * @param flag
	 *            the flag to look for
	 * @return true if the flag is found in the license
	 * @throws IxlezaLicenseException
	 *             the licensing classes are not Atala signed
	 */
	public static boolean containsFlag(String flag){
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck()
				&& !SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
			throw new IxlezaLicenseException(m_rstrings[3]);
		}
		return LicenseValidator.containsFlag(id, flag);
	}

	/**
	 * Used to determine if the product is licensed.
	 * 
	 * @return true if the product is licensed
	 */
	public static boolean isLicensed() {
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck()
				&& !SignatureChecker.isAtalaSigned(LicenseValidator.class)) {
			return false;
		}
		return LicenseValidator.isLicensed(id);
	}

	/**
	 * Allows clients access to the {@link ProductMetadata#setData(ProductToken, Identity, String, String)} method
	 * based on this product type
	 *
	 * @param token the ProductToken of the class.
	 * @param key   the name of the data
	 * @param data  the data as a string
	 */
	@AtalaInternal
	public static void setMetadata(ProductToken token, String key, String data){
		synchronized (lock){
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck()
					&& !SignatureChecker.isAtalaSigned(ProductMetadata.class)) {
				throw new RuntimeException(m_rstrings[0]);
			}
			ProductMetadata.setData(token, id, key, data);
		}
	}

	/**
	 * Allows clients access to the {@link ProductMetadata#getData(ProductToken, Identity, String)} method
	 * based on this product type
	 *
	 * @param token the ProductToken of the class
	 * @param key   the name of the data
	 * @return the data as a string
	 */
	@AtalaInternal
	public static String getMetadata(ProductToken token, String key){
		synchronized (lock){
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck()
					&& !SignatureChecker.isAtalaSigned(ProductMetadata.class)) {
				throw new RuntimeException(m_rstrings[1]);
			}
			return ProductMetadata.getData(token, id, key);
		}
	}

	private static final String m_rstrings[] = new String[] { decode(""), decode(""), decode(""), decode("") };

	/**
	 * Decodes a string stored XOR-encoded with a repeating five-value key.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 86;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
