/*
 * Wraps the default SharedPreferences in two static calls. The type of the value or default picks
 * which typed put or get runs. init must run before setPreferences or getPreferences, because both
 * use the shared sp. put and get also work on any SharedPreferences passed in.
 */
package com.welnevan.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences; a value is stored and read as the type of the value or
 * default passed in (String, Integer, Long, Float, Boolean; anything else as its text).
 */
public class Preferences {
    /**
     * Null until init runs.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setPreferences(String key, Object value) {
        put(sp, key, value);
    }

    public static Object getPreferences(String key, Object defValue) {
        return get(sp, key, defValue);
    }

    /**
     * A Double or any other type falls through to putString, so it is stored as text.
     */
    public static void put(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value writes a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The default's type must match how the key was stored. An Integer default on a key saved as a
     * Long makes SharedPreferences throw ClassCastException.
     */
    public static Object get(SharedPreferences prefs, String key, Object defValue) {
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        }
        // A double default such as 5.0 lands here and comes back as a String: the stored text, or
        // "5.0".
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }
}
