package com.baidu.aip.face.turnstile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored session and profile (keys such as userId, login_type, phone). A missing key reads as "".
 */
public class SharePreUtil {
    private final SharedPreferences preferences;

    private SharePreUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** The platform keeps one SharedPreferences per name, so every instance sees the same values. */
    public static SharePreUtil getInstance(Context context) {
        return new SharePreUtil(context);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public String getUserId(String key) {
        return get(key);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
