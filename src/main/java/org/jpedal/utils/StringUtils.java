/*
 * One static bundle serves every caller, so setBundle changes the lookup for all of them. format
 * and convert are plain aliases of getMessage.
 */
package org.jpedal.utils;

import java.util.ResourceBundle;

/**
 * Looks up the texts shown to the user in the message bundle set with setBundle;
 * a key the bundle does not hold comes back as it is.
 */
public class StringUtils {

    private static ResourceBundle bundle;

    public static void setBundle(final ResourceBundle newBundle) {
        bundle = newBundle;
    }

    public static String getMessage(final String key) {
        // A null bundle, a null key or an absent key all fall through to returning the key, so a
        // null key comes back as null.
        if (bundle != null && key != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    public static String format(final String key) {
        return getMessage(key);
    }

    public static String convert(final String key) {
        return getMessage(key);
    }
}
