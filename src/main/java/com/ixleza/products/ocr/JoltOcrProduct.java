/*
 * Offers static license and metadata queries for one product, all sharing a single identity that
 * is created lazily. Most public calls first fetch that identity. Unless the validator reports a
 * bypass, they then require a signature check on the validator or metadata class before handing
 * off to LicenseValidator or ProductMetadata. One lock object guards both the identity cache and
 * the metadata calls.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.SignatureChecker;

import java.util.Date;

public final class JoltOcrProduct
{
    private static final String[] strings;

    static
    {
        String[] decoded = new String[5];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
        // The lock is assigned in this block, so it exists before any static method can
        // synchronize on it.
        lock = new Object();
    }

    // Undoes the repeating five-value XOR applied to the stored string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 126;
            }
            // The XOR scheme matches the identity class, but it uses its own five keys.
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built on first use by getIdentity and then reused. It is only read or written while holding
     * lock.
     */
    private static JoltOcrIdentity cachedIdentity;

    private static Object lock;

    private JoltOcrProduct()
    {

    }

    public static Identity getIdentity()
    {
        // Locking makes the null check and the creation one atomic step, so concurrent first
        // callers all receive the same instance.
        synchronized (lock)
        {
            if (cachedIdentity == null)
                cachedIdentity = new JoltOcrIdentity();

            return cachedIdentity;
        }
    }

    public static void checkLicense()
    {
        Identity identity = getIdentity();
        try
        {
            // The signature check runs unless the validator reports a bypass. An unsigned
            // validator class stops the call before any license lookup.
            if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(LicenseValidator.class)))
            {
                throw new IxlezaLicenseException(strings[4]);
            }
        }
        catch(IxlezaLicenseException e)
        {
            throw e;
        }

        // The validator makes the real license decision, and any exception it raises reaches the
        // caller.
        LicenseValidator.throwIfNotLicensed(identity);
    }

    public static boolean containsFlag(String flagName)
    {
        Identity identity = getIdentity();
        try
        {
            if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(LicenseValidator.class)))
            {
                throw new IxlezaLicenseException(strings[1]);
            }
        }
        catch(IxlezaLicenseException e)
        {
            throw e;
        }

        boolean contains = LicenseValidator.containsFlag(identity, flagName);
        return contains;
    }

    public static String getFlag(String flagName)
    {
        Identity identity = getIdentity();
        try
        {
            if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(LicenseValidator.class)))
            {
                throw new IxlezaLicenseException(strings[2]);
            }
        }
        catch(IxlezaLicenseException e)
        {
            throw e;
        }

        String value = LicenseValidator.getFlagValue(identity, flagName);
        return value;
    }

    public static boolean isLicensed()
    {
        boolean licensed = false;
        Identity identity = getIdentity();
        try
        {
            if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(LicenseValidator.class)))
            {
                // Unlike the other checks, a failed signature here returns false instead of
                // throwing.
                return licensed;
            }
        }
        catch(IxlezaLicenseException e)
        {
            throw e;
        }

        licensed = LicenseValidator.isLicensed(identity);
        return licensed;
    }

    @AtalaInternal
    public static void setMetadata(ProductToken token, String key, String value)
    {
        // Calling getIdentity inside this block takes the same lock again, which works because
        // Java monitors are reentrant.
        synchronized(lock)
        {
            Identity identity = getIdentity();
            try
            {
                // Metadata calls check the signature of ProductMetadata rather than the validator,
                // and they fail with a plain RuntimeException.
                if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(ProductMetadata.class)))
                {
                    throw new RuntimeException(strings[3]);
                }
            }
            catch(IxlezaLicenseException e)
            {
                throw e;
            }

            ProductMetadata.setData(token, identity, key, value);
        }

    }

    @AtalaInternal
    public static String getMetadata(ProductToken token, String key)
    {
        String data;
        synchronized(lock)
        {
            Identity identity = getIdentity();
            try
            {
                if(!LicenseValidator.byPassJarSignCheck() && (!SignatureChecker.isAtalaSigned(ProductMetadata.class)))
                {
                    throw new RuntimeException(strings[0]);
                }
            }
            catch(IxlezaLicenseException e)
            {
                throw e;
            }

            // The read happens while the lock is held, so it cannot interleave with a concurrent
            // setMetadata.
            data = ProductMetadata.getData(token, identity, key);
        }
        return data;
    }

    public static Date getExpirationDate()
    {
        // Neither this method nor getIsEvaluation runs the signature check before querying the
        // validator.
        Date expirationDate = LicenseValidator.getExpirationDate(getIdentity());
        return expirationDate;
    }

    public static boolean getIsEvaluation()
    {
        return LicenseValidator.getIsEvaluation(getIdentity());
    }
}
