package com.ixleza.products.webcapture;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureChecker;

/** 
 * The <code>WebCaptureProduct</code> class contains methods for retrieving the
 * <code>WebCaptureIdentity</code> and for checking the
 * validity of a license based on the rules of the current
 * <code>WebCaptureIdentity</code> object.
 */
public final class WebCaptureProduct
{
	private static Object lock;
	private static WebCaptureIdentity identity;
	private static final String[] strings;
	static
	{
		String[] array0 = new String[4];
		array0[0] = decode("");
		array0[1] = decode("");
		array0[2] = decode("");
		array0[3] = decode("");
		strings = array0;
		Object oo = new Object();
		lock = oo;
	}	

	private WebCaptureProduct()
	{
	}
	
	/**
	 * Retrieves the identity of the WebCapture product, creating it on first use.
	 * @return the identity used for license checks and for getting and setting metadata.
	 */
	public static Identity getIdentity()
	{
		synchronized (lock)
		{
			if (identity == null)
				identity = new WebCaptureIdentity();
			return identity;
		}
	}

	/**
	 * Checks to determine whether the WebCapture Engine is currently 
	 * licensed with a valid license.
	 * If the product is not licensed an {@link IxlezaLicenseException} is thrown.
	 */
	public static void checkLicense()
	{
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(LicenseValidator.class))
			throw new IxlezaLicenseException(strings[1]);

		LicenseValidator.throwIfNotLicensed(id);
	}
	
	/**
	 * Indicates whether the WebCapture Engine is currently licensed.
	 * @return <c>true</c> if properly licensed; otherwise <c>false</c>.
	 */
	public static boolean isLicensed()
	{
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(LicenseValidator.class))
			return false;
		
		return LicenseValidator.isLicensed(id);
	}
	
	/**
	 * Indicates whether the license of the WebCapture identity contains the VRS flag.
	 * @return <c>true</c> if the flag is present; otherwise <c>false</c>.
	 */
	public static boolean isVrsLicensed()
	{
		Identity id = getIdentity();
		return LicenseValidator.containsFlag(id, strings[0]);
	}

	/**
	 * Set product metadata for the WebCapture product.
	 * @param token Product token.
	 * @param index The index.
	 * @param data The data to store in the metadata.
	 */
	@AtalaInternal
	public static void setMetadata(ProductToken token, String index, String data)
	{
		synchronized (lock)
		{
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[3]);

			ProductMetadata.setData(token, id, index, data);
		}
	}
	
	/**
	 * Get product metadata for the WebCapture product.
	 * @param token Product token
	 * @param index The index.
	 * @return The data stored in the metadata.
	 */
	@AtalaInternal
	public static String getMetadata(ProductToken token, String index)
	{
		synchronized (lock)
		{
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[2]);

			return ProductMetadata.getData(token, id, index);
		}
	}
  
	// XORs each character with a five-value repeating key.
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 0x54;
					break;
				case 1:
					key = 0x21;
					break;
				case 2:
					key = 0x6d;
					break;
				case 3:
					key = 0x47;
					break;
				default:
					key = 0x7e;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

}
