/*
 * Offers static logging calls by tag with a message, a key and value, or a key and throwable.
 * Because every body is empty, callers still build their argument strings, but nothing is written
 * anywhere.
 */
package eg.edu.mans.mustudentportal.utils;

/**
 * Logging helpers; all of them are no-ops.
 */
public class Logger {

    public static void logInfo(String tag, String message) {
    }

    public static void logInfo(String tag, String key, String value) { }

    public static void debug(String tag, String message) { }

    public static void debug(String tag, String key, String value) { }

    public static void error(String tag, String message) { }

    public static void logWarning(String tag, String key, String value) {
    }

    public static void logError(String tag, String key, Throwable value) {
    }

    public static void logDebug(String tag, String message) {
    }
}
