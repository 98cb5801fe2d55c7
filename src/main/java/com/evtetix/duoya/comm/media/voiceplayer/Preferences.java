package com.evtetix.duoya.comm.media.voiceplayer;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Player and light settings in the default SharedPreferences, typed by the value or default
 * passed in (see com.welnevan.lib.util.Preferences).
 */
public class Preferences {

    /**
     * The stored value comes back as an Object typed by defValue, so the caller casts it to that
     * type.
     */
    public static Object getValue(Context context, String key, Object defValue) {
        return com.welnevan.lib.util.Preferences.get(PreferenceManager.getDefaultSharedPreferences(context), key, defValue);
    }

    /**
     * Writes to the same default SharedPreferences that getValue reads.
     */
    public static void setValue(Context context, String key, Object value) {
        com.welnevan.lib.util.Preferences.put(PreferenceManager.getDefaultSharedPreferences(context), key, value);
    }
}
