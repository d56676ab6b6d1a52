/*
 * Gives static logging methods that take a tag and message, but every method body is empty, so
 * calls produce no output.
 */
package com.fenvorix.spk.utils;

public final class LogUtils {

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable error) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
