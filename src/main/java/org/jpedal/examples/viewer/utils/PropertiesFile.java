/*
 * Loads settings from a file once, at construction. A missing file gives no settings, and a read
 * error is printed. The whole file is rewritten after every setValue, so each change reaches disk
 * at once.
 */
package org.jpedal.examples.viewer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The viewer's settings, read from a properties file and saved back on each change.
 */
public class PropertiesFile {

    private final Properties properties = new Properties();

    private final File file;

    public PropertiesFile(final File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (final IOException e) {
                System.err.println(e);
            }
        }
    }

    /**
     * value of a setting, "" when not set
     */
    public String getValue(final String key) {
        return properties.getProperty(key, "");
    }

    /**
     * value of a numbered setting, 0 when not set
     */
    public int getValue(final int id) {
        final String value = getValue(String.valueOf(id));
        // Numbered keys are stored as their decimal text, so id 12 reads key "12". A non-numeric
        // value makes parseInt throw NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public void setValue(final String key, final String value) {
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            // store writes every setting, not only the changed one. On a write error the change is
            // printed and stays only in memory.
            properties.store(out, null);
        } catch (final IOException e) {
            System.err.println(e);
        }
    }
}
