/*
 * Gates all output on one static flag: write prints to standard error only while enabled is true.
 * Every other method forwards to isEnabled or write, so every spelling behaves the same.
 */
package org.jpedal.utils;

/**
 * Writes the library's log messages to the error stream while logging is on.
 * The files call it under several spellings; each one ends in isEnabled()/write().
 */
public class Log {

    /**
     * Public, so any caller can switch logging on or off; a static boolean starts false, so
     * nothing is printed until it is set.
     */
    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void write(final String message) {
        // The flag is read on every call, so switching it takes effect at the next message; the
        // caller has still built the message string even while logging is off.
        if (enabled) {
            System.err.println(message);
        }
    }

    public static boolean isLogging() {
        return isEnabled();
    }

    public static boolean isActive() {
        return isEnabled();
    }

    public static void logMessage(final String message) {
        write(message);
    }

    public static void writeLog(final String message) {
        write(message);
    }

    public static void print(final String message) {
        write(message);
    }

    public static void message(final String message) {
        write(message);
    }
}
