package com.cybeto.sdk.common.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Writes the SDK's log lines to android.util.Log. When arguments are given, the message is a
 * MessageFormat pattern and {0}, {1}, ... are replaced by them.
 */
public class Logger {

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void error(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }

    private static String format(String msg, Object[] args) {
        // Without arguments the message is logged as is, so a literal { or ' needs no escaping;
        // with arguments MessageFormat treats single quotes as escapes.
        return args == null || args.length == 0 ? msg : MessageFormat.format(msg, args);
    }
}
