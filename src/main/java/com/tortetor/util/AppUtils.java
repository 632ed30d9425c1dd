/*
 * Static helpers shared across the app: debug logging under one tag, settings kept in the
 * package-named preferences file, locale switching, and checks on services, permissions and
 * installed packages. The language choice is read from those preferences by applyLanguage, which
 * both setupActivity and prepareShowPopup call so that screens and the panel resolve strings in
 * that language. The preferences are the only state the class touches.
 */
package com.tortetor.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import app.action.KeyValue;

/**
 * App-wide helpers: logging, settings kept in the app preferences, language, permissions.
 */
public class AppUtils {

    /**
     * All three log methods write at debug level under this tag; logEvent only adds an "event "
     * prefix.
     */
    private static final String TAG = "EasyTouch";

    // the rate prompt shows on every TIME_SHOW_RATE-th counted popup dismissal
    public static final int TIME_SHOW_RATE = 5;

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logEvent(String message) {
        Log.d(TAG, "event " + message);
    }

    /**
     * Euclidean distance; for example, (0, 0) to (3, 4) gives 5.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Only a non-empty run of the digits 0-9 passes: "42" is numeric, while "", "-1" and "4.2" are
     * not, and null gives false.
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    /**
     * A file named after the package, the same one AdsUtils uses.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The action code stored for "one_click_gesture", "double_click_gesture" or
     * "long_click_gesture", -1 when none is stored.
     */
    public static int getGesture(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    // slots per panel page
    public static int getPopupColumns(Context context) {
        // 8 when no value has been stored.
        return prefs(context).getInt("popup_columns", 8);
    }

    public static boolean isShowRate(Context context) {
        // True until setRateDone stores rate_done, since the default is false.
        return !prefs(context).getBoolean("rate_done", false);
    }

    public static void setRateDone(Context context) {
        prefs(context).edit().putBoolean("rate_done", true).apply();
    }

    // the panel's labels are drawn in the chosen language
    public static void prepareShowPopup(Context context) {
        applyLanguage(context);
    }

    /**
     * Applies the stored "language" ("auto" or missing = the system locale) to the context's
     * resources and to the application's, so later lookups use it.
     */
    public static void applyLanguage(Context context) {
        // The same preferences file as prefs(), opened in multi-process mode.
        String language = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS)
                .getString("language", "auto");
        Locale locale;
        if (!"auto".equals(language)) {
            // Built from the bare stored code, such as "fr", with no region.
            locale = new Locale(language);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the system configuration holds a locale list, and its first entry is
            // the user's top choice.
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // The JVM default is also changed, so Locale-based formatting follows the same language.
        Locale.setDefault(locale);
        setLocale(context.getResources(), locale);
        Context appContext = context.getApplicationContext();
        // The application's Resources can be a different object from an activity's; updating both
        // keeps lookups through either in one language, and the second update is skipped when they
        // are the same object.
        if (appContext != null && appContext.getResources() != context.getResources()) {
            setLocale(appContext.getResources(), locale);
        }
    }

    private static void setLocale(Resources resources, Locale locale) {
        // A copy of the current configuration is changed and then applied through
        // updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // language code and native name; "auto" is added by the pickers
    public static ArrayList<KeyValue> getLanguages() {
        // Each entry pairs a code with the language's name written in that language.
        ArrayList<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("en", "English"));
        list.add(new KeyValue("fr", "Français"));
        return list;
    }

    public static void setupActivity(Activity activity) {
        applyLanguage(activity);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list, and a match is made by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // scoped storage: Android 10 and later
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean hasBluetoothPermission(Context context) {
        // From Android 12, BLUETOOTH_CONNECT is a runtime permission; on older versions no runtime
        // grant applies, so the check returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic info, enough to prove the package exists;
            // NameNotFoundException means it is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // the system's app details screen for this app
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the screen be started from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
