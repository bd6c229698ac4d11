package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the http fallback flag and the time of the last fallback retry (ping) in the SDK's
 * SharedPreferences.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "SdkHttpConf";

    private static final String HTTP_FALLBACK_KEY = "httpFallbackUrlEnabled";

    private static final String RETRY_TIMESTAMP_KEY = "defaultHttpRetryIntervalTimestamp";

    public static boolean isHttpFallbackUrlEnabled(Context context) {
        return prefs(context).getBoolean(HTTP_FALLBACK_KEY, false);
    }

    public static void setHttpFallbackUrlEnabled(Context context, boolean enabled) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        prefs(context).edit().putBoolean(HTTP_FALLBACK_KEY, enabled).commit();
    }

    public static void saveDefaultHttpRetryIntervalTimestamp(Context context) {
        prefs(context).edit().putLong(RETRY_TIMESTAMP_KEY, System.currentTimeMillis()).commit();
    }

    public static long getDefaultHttpRetryIntervalTimestamp(Context context) {
        // 0 when no retry time has been saved yet; the tests expect 0 until the first due ping.
        return prefs(context).getLong(RETRY_TIMESTAMP_KEY, 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
