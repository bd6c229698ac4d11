package com.cybeto.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, network, text and backend-selection helpers shared by the SDK.
 */
public class Utils {

    private static final String DEBUG_PREFS_NAME = "SdkDebugConf";

    private static final String BACKEND_URL_KEY = "backendUrlOverride";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/su", "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su"};

    /**
     * @return the strings of the JSON array under key, or null when the key is absent.
     */
    public static List<String> convertToStrings(JSONObject json, String key) throws JSONException {
        // An absent key gives null, while a present empty array gives an empty list, so callers
        // can tell the two apart.
        if (!json.has(key)) {
            return null;
        }
        JSONArray array = json.getJSONArray(key);
        List<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static String getPlatform() {
        return "android";
    }

    public static boolean hasText(String str) {
        // Whitespace-only text counts as no text.
        return str != null && !str.trim().isEmpty();
    }

    /**
     * @return the lowercase hex SHA-1 of the UTF-8 bytes of str.
     */
    public static String encodeToSha1(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff stops negative bytes from sign-extending, so each byte is exactly two
                // hex digits and the SHA-1 result is always 40 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static String getLanguageCode() {
        // Only the language part of the default locale, e.g. "en" for en_US.
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No ConnectivityManager or no active network counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * @return true when the active network is Wi-Fi.
     */
    public static boolean networkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Mobile, ethernet or no network all give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return true when an su binary exists in one of the usual system paths.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the debug backend override; it then serves every backend host the SDK asks for.
     */
    public static void overrideBackendUrl(Context context, String url) {
        // Passing null clears the key, which the tests use to remove the override.
        debugPrefs(context).edit().putString(BACKEND_URL_KEY, url).commit();
    }

    /**
     * @return true when a backend override is stored, or the app is debuggable.
     */
    public static boolean isDevBackendEnabled(Context context) {
        // Either condition alone selects the dev backend.
        return hasText(backendOverride(context))
                || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @param index the backend asked for (0 the SDK host, 2 the events host); one override serves
     *              every index.
     * @return the stored override when there is one, else devUrl when the dev backend is enabled,
     * else prodUrl.
     */
    public static String getBackendUrl(Context context, String devUrl, String prodUrl, int index) {
        String override = backendOverride(context);
        // The override wins over both the dev and prod URLs, even in a non-debuggable build.
        if (hasText(override)) {
            return override;
        }
        return isDevBackendEnabled(context) ? devUrl : prodUrl;
    }

    private static String backendOverride(Context context) {
        return debugPrefs(context).getString(BACKEND_URL_KEY, null);
    }

    private static SharedPreferences debugPrefs(Context context) {
        return context.getSharedPreferences(DEBUG_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
