package com.ixleza.products.imaging;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

/** 
 * The <code>ImagingProduct</code> class contains methods for checking
 * the validity of a license based on the rules of the current
 * <code>ImagingProduct</code> Identity object.
 */
public final class ImagingProduct
{
	private static Object lock;
	private static ImagingIdentity identity;
	private static final String[] strings;
	static
	{
		String[] array0 = new String[3];
		array0[0] = decode("");
		array0[1] = decode("");
		array0[2] = decode("");
		strings = array0;
		Object oo = new Object();
		lock = oo;
	}	

	private ImagingProduct()
	{
	}
	
	public static Identity getIdentity()
	{
		synchronized (lock)
		{
			if (identity == null)
				identity = new ImagingIdentity();
			return identity;
		}
	}
	
	/**
	 * Checks to see whether a valid license has been applied for the
	 * imaging product.  If the product is not licensed
	 * an {@link IxlezaLicenseException} is thrown.
	 */
	public static void checkLicense()
	{
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(LicenseValidator.class))
			throw new IxlezaLicenseException(strings[2]);

		LicenseValidator.throwIfNotLicensed(id);
	}
	
	/**
	 * Indicates whether the product is currently licensed.
	 * @return true if properly licensed, false if not.
	 */
	public static boolean isLicensed()
	{
		Identity id = getIdentity();
		if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(LicenseValidator.class))
			return false;
		
		return LicenseValidator.isLicensed(id);
	}
	
	/**
	 * Sets metadata for the imaging product.
	 * @param token	The product token.
	 * @param key The metadata index.
	 * @param data The data to set.
	 */
	@AtalaInternal
	public static void setMetadata(ProductToken token, String key, String data)
	{
		synchronized (lock)
		{
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[0]);

			ProductMetadata.setData(token, id, key, data);
		}
	}
	
	/**
	 * Gets the product metadata for the imaging product.
	 * @param token	The product token.
	 * @param key The metadata index.
	 * @return A String containing the metadata value.
	 */
	@AtalaInternal
	public static String getMetadata(ProductToken token, String key)
	{
		synchronized (lock)
		{
			Identity id = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !SignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[1]);

			return ProductMetadata.getData(token, id, key);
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
					key = 0x3c;
					break;
				case 1:
					key = 0x46;
					break;
				case 2:
					key = 0x3d;
					break;
				case 3:
					key = 0x76;
					break;
				default:
					key = 0x2d;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

}
