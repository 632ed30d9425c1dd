/*
 * Keeps the panel's main, settings and favourite action lists both in memory and in private
 * preferences named after the package, each list as a JSON array of objects with action, name,
 * icon, package and value keys. loadLists must run before the list getters, which hand out the
 * held lists themselves; changes to those lists are stored only through saveList. A missing or
 * unreadable list falls back to ActionRegistry's defaults, and the reset methods also write the
 * defaults back. The display settings each read and write a single preference key with its own
 * fallback.
 */
package com.tortetor.assistivetouch;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import app.action.ActionItem;
import app.data.ActionRegistry;

/**
 * Holds the panel's three action lists and the display settings, all stored in the app
 * preferences (the lists as JSON).
 */
public class EasyTouchApplication extends Application {

    // set by the service's torch callback
    public boolean isFlashOn;

    /**
     * null until loadLists runs.
     */
    private ArrayList<ActionItem> mainList;
    private ArrayList<ActionItem> settingList;
    private ArrayList<ActionItem> favorList;

    private SharedPreferences prefs() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    public void initialize() {
        // Starts the Google Mobile Ads SDK with this application as its context.
        com.google.android.gms.ads.MobileAds.initialize(this);
    }

    /**
     * Reads the three lists; a list never saved loads as the registry's default.
     */
    public void loadLists() {
        mainList = readList("list_main");
        settingList = readList("list_setting");
        favorList = readList("list_favor");
    }

    /**
     * Any JSONException, from bad JSON or from an object without a usable int "action", throws
     * away the whole list, including items already read, and the default is returned instead.
     */
    private ArrayList<ActionItem> readList(String name) {
        String json = prefs().getString(name, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                ArrayList<ActionItem> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Absent keys give a null name, icon and package, and a value of -1.
                    ActionItem item = new ActionItem(o.getInt("action"), o.optString("name", null),
                            o.optString("icon", null), o.optInt("value", -1));
                    item.setPackageName(o.optString("package", null));
                    list.add(item);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultList(name);
    }

    /**
     * Any name other than the main and settings keys gets the eight empty favourite slots.
     */
    private static ArrayList<ActionItem> defaultList(String name) {
        switch (name) {
            case "list_main":
                return ActionRegistry.getDefaultMainList();
            case "list_setting":
                return ActionRegistry.getDefaultSettingList();
            default:
                return ActionRegistry.getDefaultFavorList();
        }
    }

    /**
     * Writes one list ("list_main", "list_setting" or "list_favor"). commit() so that a reload
     * right after sees it.
     */
    public void saveList(String name, ArrayList<ActionItem> list) {
        // The array is built in full before anything is written, so a JSONException leaves the
        // stored list as it was.
        JSONArray array = new JSONArray();
        try {
            for (ActionItem item : list) {
                JSONObject o = new JSONObject();
                o.put("action", item.getAction());
                // null values leave the key out
                o.put("name", item.getActionName());
                o.put("icon", item.getIconId());
                o.put("package", item.getPackageName());
                o.put("value", item.getValue());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs().edit().putString(name, array.toString()).commit();
    }

    /**
     * The held list itself, not a copy: edits change what later calls return, but they are stored
     * only by saveList.
     */
    public ArrayList<ActionItem> getMainList() {
        return mainList;
    }

    public ArrayList<ActionItem> getSettingList() {
        return settingList;
    }

    public ArrayList<ActionItem> getFavorList() {
        return favorList;
    }

    /**
     * Replaces the held list with new default items and stores them at once; the next two methods
     * follow the same pattern.
     */
    public void resetMainList() {
        mainList = ActionRegistry.getDefaultMainList();
        saveList("list_main", mainList);
    }

    public void resetSettingList() {
        settingList = ActionRegistry.getDefaultSettingList();
        saveList("list_setting", settingList);
    }

    public void resetFavorList() {
        favorList = ActionRegistry.getDefaultFavorList();
        saveList("list_favor", favorList);
    }

    // chathead drawables, in picker order
    public ArrayList<String> getThemeList() {
        // A new list on each call; theme index 0, the default, is theme_classic.
        return new ArrayList<>(Arrays.asList("theme_classic", "theme_blue", "theme_green", "theme_red",
                "theme_purple", "theme_orange"));
    }

    public int getThemeIndex() {
        return prefs().getInt("theme_index", 0);
    }

    public void setThemeIndex(int index) {
        prefs().edit().putInt("theme_index", index).apply();
    }

    // panel colour, ARGB
    public int getDisplayColor() {
        // The default matches the first entry of getBackgroundColors.
        return prefs().getInt("display_color", 0xff494949);
    }

    public void setDisplayColor(int color) {
        prefs().edit().putInt("display_color", color).apply();
    }

    public Integer[] getBackgroundColors() {
        return new Integer[]{0xff494949, 0xff1e88e5, 0xff43a047, 0xffe53935, 0xff8e24aa, 0xfffb8c00,
                0xff000000, 0xff00897b};
    }

    // chathead opacity progress, -1 when unset
    public int getIconAlpha() {
        return prefs().getInt("icon_alpha", -1);
    }

    public void setIconAlpha(int alpha) {
        prefs().edit().putInt("icon_alpha", alpha).apply();
    }

    // the same setting, 50 when unset
    public int getAlphaProgress() {
        // Shares the icon_alpha key with getIconAlpha; only the fallback for an unset key differs,
        // 50 here against -1 there.
        return prefs().getInt("icon_alpha", 50);
    }

    public int getIconSize() {
        return prefs().getInt("icon_size", -1);
    }

    public void setIconSize(int size) {
        prefs().edit().putInt("icon_size", size).apply();
    }

    // 1 smooth, 2 normal, 3 quick, -1 unset
    public int getAnimationType() {
        // AnimationHelper.scaledDuration reads this: 250 ms becomes 375 ms with 1 and 125 ms with
        // 3, while 2 or an unset value keeps 250 ms.
        return prefs().getInt("animation_type", -1);
    }

    public void setAnimationType(int type) {
        prefs().edit().putInt("animation_type", type).apply();
    }
}
