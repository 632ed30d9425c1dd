/*
 * Static helpers over one private preferences file named event_prefs, each call reading or writing
 * one typed value. Writes use apply(), so the new value can be read back at once while the disk
 * write is queued.
 */
package com.tortetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in their own preferences file: recorder options, permission prompts asked,
 * rate prompt counters.
 */
public class EventPrefs {

    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_BIT_RATE = "bit_rate";
    public static final String KEY_FRAME_RATE = "frame_rate";
    public static final String RECORD_AUDIO_ASKED = "record_audio_asked";
    public static final String WRITE_STORAGE_ASKED = "write_storage_asked";

    /**
     * Every accessor opens the file by name afresh. It is a separate file from the package-named
     * preferences that the tests read.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("event_prefs", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The argument order here differs from putLong: key and value come before the context.
     */
    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * A key that was never written reads as false, so each *_ASKED flag starts out as not asked.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
