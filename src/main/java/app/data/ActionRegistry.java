/*
 * getAllActions turns each ACTIONS row into an item keyed by its code, and listOf looks codes up
 * in such a map in array order, which gives the pickers and the default page lists their content
 * and order. getLabelIds reads the same rows but maps each code to its label resource instead.
 * Nothing is cached: each public call rebuilds its result from the static tables.
 */
package app.data;

import com.tortetor.assistivetouch.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.action.ActionItem;

/**
 * Every panel action: code, English name, icon drawable name and label string. Lists and maps
 * handed out hold fresh items, since the service changes item values in place; only the empty
 * favourite slot is the one shared EMPTY_ITEM, which the service also puts back in its lists.
 */
public class ActionRegistry {

    // the empty favourite slot: shows the add icon, a tap opens the app picker
    public static final ActionItem EMPTY_ITEM = new ActionItem(1013, "", "action_add");

    // code, name, icon, label (0: no label)
    private static final Object[][] ACTIONS = {
            {1000, "Boost", "action_boost", R.string.menu_boost},
            {1001, "Settings", "action_settings", R.string.menu_settings},
            {1002, "Home", "action_home", R.string.menu_home},
            {1003, "Favorites", "action_favorite", R.string.menu_favorite},
            {1004, "Location", "action_location", R.string.menu_location},
            {1005, "Wi-Fi", "action_wifi", R.string.menu_wifi},
            {1006, "Lock screen", "action_lock", R.string.menu_lock},
            {1007, "Bluetooth", "action_bluetooth", R.string.menu_bluetooth},
            {1008, "Rotation", "action_rotate", R.string.rote_screen},
            {1010, "Flashlight", "action_flashlight", R.string.menu_flashlight},
            {1011, "Main menu", "action_main", R.string.menu_main},
            {1012, "Sound", "action_sound", R.string.menu_sound_mode},
            {1013, "", "action_add", 0},
            {1014, "Back", "action_back", R.string.menu_back},
            {1015, "Volume up", "action_volume_up", R.string.menu_volume_up},
            {1016, "Volume down", "action_volume_down", R.string.menu_volume_down},
            {1020, "Screenshot", "action_screenshot", R.string.menu_screenshot},
            {1030, "None", "ic_close_white", R.string.menu_action_none},
            {1031, "Open menu", "action_open_menu", R.string.menu_open_menu},
            {1032, "Hide", "action_hide", R.string.menu_hide},
            {1033, "Recent apps", "action_recent", R.string.menu_recent},
            {1034, "Back", "action_back", R.string.menu_back},
            {1035, "Camera", "action_camera", R.string.menu_camera},
            {1036, "App drawer", "action_app_drawer", R.string.menu_app_drawer},
            {1037, "Notifications", "action_notification", R.string.menu_notification},
            {1038, "Power", "action_power", R.string.menu_power},
            {1039, "Screen record", "action_screen_record", R.string.menu_screen_record},
            {1040, "Brightness", "action_brightness", R.string.menu_brightness},
            {1042, "Control center", "action_control_center", R.string.menu_control_center},
            {1043, "Open app", "ic_launcher_96", R.string.menu_open_app},
    };

    /**
     * The array order is the picker's display order. Every code must have an ACTIONS row, since
     * listOf adds whatever the map returns and a code without a row would go in as null.
     */
    private static final int[] POPUP_ACTIONS = {1030, 1002, 1001, 1003, 1037, 1033, 1034, 1006, 1020,
            1038, 1000, 1005, 1007, 1004, 1008, 1010, 1012, 1015, 1016, 1040, 1035, 1036, 1039, 1042,
            1043};
    /**
     * Offers 1031 and 1032, which POPUP_ACTIONS lacks, plus a subset of the panel actions.
     */
    private static final int[] GESTURE_ACTIONS = {1030, 1031, 1032, 1002, 1034, 1033, 1037, 1020,
            1006, 1038, 1039, 1000};
    /**
     * Eight actions each: the main and settings page contents when no list is saved or after a
     * reset.
     */
    private static final int[] DEFAULT_MAIN = {1037, 1002, 1001, 1003, 1033, 1034, 1006, 1020};
    private static final int[] DEFAULT_SETTING = {1005, 1007, 1004, 1008, 1010, 1012, 1040, 1000};

    /**
     * Relies on each row's column types (an Integer code, then two Strings); the label column is
     * not passed to the item.
     */
    private static ActionItem create(Object[] row) {
        return new ActionItem((Integer) row[0], (String) row[1], (String) row[2]);
    }

    /**
     * Builds a whole new map for each call, then adds its items in the codes' order; for example,
     * DEFAULT_MAIN gives 8 items, starting with 1037 Notifications.
     */
    private static ArrayList<ActionItem> listOf(int[] codes) {
        HashMap<Integer, ActionItem> all = getAllActions();
        ArrayList<ActionItem> list = new ArrayList<>(codes.length);
        for (int code : codes) {
            list.add(all.get(code));
        }
        return list;
    }

    /**
     * Each call creates new items for all rows; if a code appeared twice, put would keep only the
     * later row's item.
     */
    public static HashMap<Integer, ActionItem> getAllActions() {
        HashMap<Integer, ActionItem> map = new HashMap<>();
        for (Object[] row : ACTIONS) {
            map.put((Integer) row[0], create(row));
        }
        return map;
    }

    /**
     * Rows whose label is 0 are left out, so 1013 gets no entry and looking it up returns null.
     */
    public static HashMap<Integer, Integer> getLabelIds() {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (Object[] row : ACTIONS) {
            if ((Integer) row[3] != 0) {
                map.put((Integer) row[0], (Integer) row[3]);
            }
        }
        return map;
    }

    // the panel editor's picker
    public static ArrayList<ActionItem> getPopupActions() {
        return listOf(POPUP_ACTIONS);
    }

    // the gesture picker
    public static ArrayList<ActionItem> getGestureActions() {
        return listOf(GESTURE_ACTIONS);
    }

    public static ArrayList<ActionItem> getDefaultMainList() {
        return listOf(DEFAULT_MAIN);
    }

    public static ArrayList<ActionItem> getDefaultSettingList() {
        return listOf(DEFAULT_SETTING);
    }

    // eight empty slots
    public static ArrayList<ActionItem> getDefaultFavorList() {
        // All eight entries refer to the single EMPTY_ITEM, not to copies of it.
        ArrayList<ActionItem> list = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) {
            list.add(EMPTY_ITEM);
        }
        return list;
    }
}
