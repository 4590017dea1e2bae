package com.quabelor.xmobile;

import android.util.Log;

/**
 * The app's logger: writes to the Android log at the level the method names. The tag may be a
 * String or a Class (its simple name is used); a null message is logged as "null".
 *
 * <p>{@code d}, {@code b} and {@code e} are the short names some callers still use: {@code d} logs an
 * error with its throwable, {@code b} a warning with its throwable and {@code e} a warning.</p>
 */
public final class XLog {

    private XLog() {
    }

    private static String tag(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return String.valueOf(tag);
    }

    private static String text(String message) {
        return message == null ? "null" : message;
    }

    public static void logDebug(Object tag, String message) {
        Log.d(tag(tag), text(message));
    }

    public static void logDebugThrowable(Object tag, String message, Throwable throwable) {
        Log.d(tag(tag), text(message), throwable);
    }

    public static void logInfo(Object tag, String message) {
        Log.i(tag(tag), text(message));
    }

    public static void logWarning(Object tag, String message) {
        Log.w(tag(tag), text(message));
    }

    public static void logWarningThrowable(Object tag, String message, Throwable throwable) {
        Log.w(tag(tag), text(message), throwable);
    }

    public static void logError(Object tag, String message) {
        Log.e(tag(tag), text(message));
    }

    public static void logError(Object tag, String message, Throwable throwable) {
        logErrorThrowable(tag, message, throwable);
    }

    public static void logErrorThrowable(Object tag, String message, Throwable throwable) {
        Log.e(tag(tag), text(message), throwable);
    }

    public static void logException(Object tag, String message, Throwable throwable) {
        logErrorThrowable(tag, message, throwable);
    }

    public static void exception(Object tag, String message, Throwable throwable) {
        logErrorThrowable(tag, message, throwable);
    }

    public static void error(Object tag, String message) {
        logError(tag, message);
    }

    public static void warn(Object tag, String message) {
        logWarning(tag, message);
    }

    public static void d(Object tag, String message, Throwable throwable) {
        logErrorThrowable(tag, message, throwable);
    }

    public static void b(Object tag, String message, Throwable throwable) {
        logWarningThrowable(tag, message, throwable);
    }

    public static void e(Object tag, String message) {
        logWarning(tag, message);
    }
}
