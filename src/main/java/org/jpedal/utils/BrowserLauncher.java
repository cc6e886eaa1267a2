/*
 * Passes a string to the desktop browser; a malformed address fails with URISyntaxException before
 * any browser is asked.
 */
package org.jpedal.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens an address in the desktop's web browser.
 */
public class BrowserLauncher {

    public static void openURL(final String url) throws Exception {
        Desktop.getDesktop().browse(new URI(url));
    }
}
