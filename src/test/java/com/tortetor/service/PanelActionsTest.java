/*
 * Checks what each panel slot does to the system, under Robolectric. Each test first sets system
 * state on shadows, such as Wi-Fi, Bluetooth, location, audio, camera, Settings.System, app-ops
 * and installed packages. start() then builds EasyTouchService and calls showPopup until the panel
 * dialog appears. Slots are reached by page and index through SLOTS, and actions not on the
 * default lists run through performAction. Results are read back from Settings.System, from the
 * shadows' recorded activities, services, toasts and dialogs, and from each slot icon's drawable
 * level. The panel field carries the open dialog between helper calls, and
 * MyAccessServices.instance is cleared around every test.
 */
package com.tortetor.service;

import static com.tortetor.assistivetouch.Helpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetor.assistivetouch.AllAppActivity;
import com.tortetor.assistivetouch.BluetoothActivity;
import com.tortetor.assistivetouch.EasyTouchApplication;
import com.tortetor.assistivetouch.Main;
import com.tortetor.assistivetouch.R;
import com.tortetor.assistivetouch.SplashActivity2;
import com.tortetor.view.NativeAdCardView;
import com.tortetor.view.PopupMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.action.ActionItem;
import app.data.ActionRegistry;
import app.data.AppConstants;
import app.dialog.LegacyDownloadDialog;

/**
 * Each panel action reaches the system through its controller and the slot's icon follows.
 * Default lists: main = notifications, home, settings, favourites, recents, back, lock, screenshot;
 * settings = Wi-Fi, Bluetooth, location, rotation, flashlight, sound, brightness, boost.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelActionsTest {
    /**
     * View ids of a page's eight slots, in order. Index i is item i of that page's list, so the
     * index constants below apply to either page.
     */
    private static final int[] SLOTS = {R.id.menu8_icon1, R.id.menu8_icon2, R.id.menu8_icon3, R.id.menu8_icon4,
            R.id.menu8_icon5, R.id.menu8_icon6, R.id.menu8_icon7, R.id.menu8_icon8};
    /**
     * Positions in the default settings-page list.
     */
    private static final int WIFI = 0, BLUETOOTH = 1, LOCATION = 2, ROTATION = 3, FLASH = 4, SOUND = 5,
            BRIGHTNESS = 6, BOOST = 7;
    /**
     * Positions in the default main-page list. Index 2 (Settings) and index 3 (Favourites) have no
     * names; settingsSlot uses 2 directly.
     */
    private static final int NOTIFICATIONS = 0, HOME = 1, RECENTS = 4, BACK = 5, LOCK = 6, SCREENSHOT = 7;

    private Application app;
    private EasyTouchService service;
    /**
     * The panel found by openPanel. It is kept across calls, so openPanel does nothing while this
     * dialog is still showing.
     */
    private PopupMenuDialog panel;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The field is static and outlives a test. Clearing it before and after means no test sees
        // an accessibility service it did not set up itself.
        MyAccessServices.instance = null;
        // Overlay permission granted, so the service can add its windows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        MyAccessServices.instance = null;
    }

    // ---- 1. toggles ----

    @Test
    public void panelShowsSystemStatesAndTogglesFlipThem() throws Exception {
        // Set before start() so the first panel open reads this state. Wi-Fi is off, Bluetooth on,
        // location on, auto-rotate on and the ringer normal, and camera "0" has a flash for the
        // torch.
        wifi().setWifiEnabled(false);
        shadowOf(bluetooth()).setEnabled(true);
        location(true);
        put(Settings.System.ACCELEROMETER_ROTATION, 1);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        addFlashCamera();
        start();

        settingsSlot(WIFI);
        // Icon levels follow state, 1 for on and 0 for off. The sound slot uses the ringer mode
        // itself: 2 normal, 1 vibrate, 0 silent, matching AudioManager's RINGER_MODE values.
        assertEquals(Arrays.asList(0, 1, 1, 1, 0, 2), levels(WIFI, BLUETOOTH, LOCATION, ROTATION, FLASH, SOUND));
        assertEquals(str(R.string.menu_auto_rote), label(sys(ROTATION)));
        assertEquals(str(R.string.txt_sound_mode_normal), label(sys(SOUND)));

        // rotation: ACCELEROMETER_ROTATION flips, the label reads "locked"
        sys(ROTATION).performClick();
        // Auto-rotate goes from 1 to 0, and the icon level follows.
        assertEquals(0, get(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(0, level(sys(ROTATION)));
        assertEquals(str(R.string.menu_lock_rote), label(sys(ROTATION)));

        // flashlight: the torch turns on, then off; the icon follows
        sys(FLASH).performClick();
        assertTrue(shadowOf(camera()).getTorchMode("0"));
        assertEquals(1, level(sys(FLASH)));
        sys(FLASH).performClick();
        assertFalse(shadowOf(camera()).getTorchMode("0"));
        assertEquals(0, level(sys(FLASH)));

        // sound: normal -> vibrate
        sys(SOUND).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(1, level(sys(SOUND)));
        assertEquals(str(R.string.txt_sound_mode_vibrate), label(sys(SOUND)));
        // Toggles act in place: after three clicks the panel is still open.
        assertTrue(panel.isShowing());

        // changed behind the panel's back: reopening re-reads every state
        panel.dismiss();
        wifi().setWifiEnabled(true);
        shadowOf(bluetooth()).setEnabled(false);
        location(false);
        put(Settings.System.ACCELEROMETER_ROTATION, 1);
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        camera().setTorchMode("0", true);   // the torch callback records it
        settingsSlot(WIFI);
        // Wi-Fi is now on, Bluetooth and location off, rotation on, the torch on, and the ringer
        // normal (2).
        assertEquals(Arrays.asList(1, 0, 0, 1, 1, 2), levels(WIFI, BLUETOOTH, LOCATION, ROTATION, FLASH, SOUND));
    }

    @Test
    public void togglesOpenTheirSystemScreens() {
        start();
        // Wi-Fi opens the system Wi-Fi panel on both click and long click. Each launch dismisses
        // the panel, so every settingsSlot call reopens it.
        settingsSlot(WIFI).performClick();
        assertEquals(Settings.Panel.ACTION_WIFI, started().getAction());
        closed();

        settingsSlot(WIFI).performLongClick();
        assertEquals(Settings.Panel.ACTION_WIFI, started().getAction());
        closed();

        settingsSlot(LOCATION).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        closed();

        // SDK 31+: the app may not switch Bluetooth, BluetoothActivity asks the system
        settingsSlot(BLUETOOTH).performClick();
        assertEquals(BluetoothActivity.class.getName(), started().getComponent().getClassName());
        closed();

        settingsSlot(BLUETOOTH).performLongClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
        closed();
    }

    @Test
    public void brightnessPanelAndVolumeKeysReachTheSystem() {
        // Brightness starts at 100 in automatic mode.
        put(Settings.System.SCREEN_BRIGHTNESS, 100);
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        start();
        settingsSlot(BRIGHTNESS).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.brightness_layout).getVisibility());
        SeekBar bar = panel.findViewById(R.id.brightness_seekbar);
        TextView mode = panel.findViewById(R.id.brightness_mode);
        assertEquals(100, bar.getProgress());
        assertEquals(str(R.string.txt_lang_auto), mode.getText().toString());

        // the user moves the bar: the level is written and automatic mode goes off
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(bar.getProgress(), get(Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(bar.getProgress() > 100);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, get(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(str(R.string.brightness_manual), mode.getText().toString());
        // Tapping the mode label switches back to automatic and relabels it.
        mode.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, get(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(str(R.string.txt_lang_auto), mode.getText().toString());

        // volume up / down (not on the default lists): the media stream moves by one step
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Code 1015 raises the music stream by one step and 1016 lowers it by one: 5 → 6, then 6 →
        // 5 → 4, with the panel left open.
        act(1015);
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        act(1016);
        act(1016);
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(panel.isShowing());
    }

    @Test
    public void writeSettingsRefusedShowsTheGuideWhoseOkOpensMain() {
        // MODE_ERRORED makes Settings.System.canWrite return false.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        put(Settings.System.ACCELEROMETER_ROTATION, 1);
        start();
        settingsSlot(ROTATION).performClick();
        closed();
        // The rotation tap closes the panel but leaves the setting at 1. The guide it shows is the
        // newest dialog.
        assertEquals(1, get(Settings.System.ACCELEROMETER_ROTATION));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent main = started();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The WRITE_SETTING extra makes Main go on to the system screen, checked next together
        // with this package's URI.
        assertTrue(main.getBooleanExtra("WRITE_SETTING", false));
        // Main goes on to the system's write-settings screen for this app
        Activity activity = Robolectric.buildActivity(Main.class, main).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());

        // the brightness panel takes the same guide
        settingsSlot(BRIGHTNESS).performClick();
        closed();
        // Brightness shows the same guide dialog, and its page stays GONE.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, panel.findViewById(R.id.brightness_layout).getVisibility());
    }

    @Test
    public void silentNeedsNotificationPolicyAccess() {
        // Vibrate without notification policy access: the next step of the sound cycle, silent, is
        // the one that needs that access.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        notifications().setNotificationPolicyAccessGranted(false);
        // sound on the main page too: both slots show the ringer
        ArrayList<ActionItem> mainList = ActionRegistry.getDefaultMainList();
        // Code 1012 goes into the main page's last slot. Both slots read vibrate, so they show the
        // same ringer state.
        mainList.set(SCREENSHOT, ActionRegistry.getAllActions().get(1012));
        ((EasyTouchApplication) app).saveList("list_main", mainList);
        start();
        assertEquals(str(R.string.txt_sound_mode_vibrate), label(main(SCREENSHOT)));
        assertEquals(str(R.string.txt_sound_mode_vibrate), label(settingsSlot(SOUND)));
        // Without access, the click leaves the ringer on vibrate and opens the policy access
        // screen instead.
        sys(SOUND).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().getAction());
        closed();

        // With access granted the cycle goes on: vibrate → silent (level 0) → normal.
        notifications().setNotificationPolicyAccessGranted(true);
        settingsSlot(SOUND).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertEquals(0, level(sys(SOUND)));
        assertEquals(str(R.string.txt_sound_mode_silent), label(sys(SOUND)));
        sys(SOUND).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(str(R.string.txt_sound_mode_normal), label(sys(SOUND)));
    }

    @Test
    public void bluetoothActivityAsksTheSystemWithOrWithoutConnectPermission() {
        shadowOf(bluetooth()).setEnabled(true);
        // Permission held and adapter on, so the activity asks the system to turn Bluetooth off.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        start();
        settingsSlot(BLUETOOTH).performClick();
        Intent ask = started();
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class, ask).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A RESULT_OK reply to that request finishes the activity.
        shadowOf(activity).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISABLE), Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // a system with no screen for the request closes it too
        shadowOf(app).checkActivities(true);
        assertTrue(Robolectric.buildActivity(BluetoothActivity.class, ask).setup().get().isFinishing());
        shadowOf(app).checkActivities(false);

        // without BLUETOOTH_CONNECT it asks for it first: granted -> the system request, refused -> closes
        shadowOf(bluetooth()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        for (boolean grant : new boolean[]{true, false}) {
            activity = Robolectric.buildActivity(BluetoothActivity.class, ask).setup().get();
            // the first request is the permission prompt, not the Bluetooth one
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            // The request code is read back so the result is delivered under the same code.
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            if (grant) {
                shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            }
            activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            if (grant) {
                assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
                // The permission is withdrawn again, so the refused round starts from the same
                // state.
                shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                assertTrue(activity.isFinishing());
            }
        }
    }

    // ---- 2. accessibility actions ----

    @Test
    public void accessibilityActionsRunThroughTheService() {
        // Creates the accessibility service; start() then opens the panel the clicks go through.
        MyAccessServices access = Robolectric.setupService(MyAccessServices.class);
        start();
        main(NOTIFICATIONS).performClick();
        closed();
        openPanel();
        main(RECENTS).performClick();
        openPanel();
        main(BACK).performClick();
        openPanel();
        main(SCREENSHOT).performClick();
        act(1038);
        settingsSlot(BOOST).performLongClick();
        closed();
        // back and screenshot wait 150 / 180 ms for the panel to go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Sorted copy, because the delayed actions can finish out of click order. Sorted by
        // constant value: BACK 1, RECENTS 3, NOTIFICATIONS 4, POWER_DIALOG 6, TAKE_SCREENSHOT 9.
        List<Integer> done = new ArrayList<>(shadowOf(access).getGlobalActionsPerformed());
        Collections.sort(done);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), done);
    }

    @Test
    public void accessibilityOffOpensItsSettingsWithAWord() {
        MyAccessServices access = Robolectric.setupService(MyAccessServices.class);
        // onUnbind marks the service as turned off.
        access.onUnbind(new Intent());   // the user turned the service off
        start();
        main(BACK).performClick();
        closed();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        assertEquals(str(R.string.accessibility_required), ShadowToast.getTextOfLatestToast());
        // Even after the 150 and 180 ms delays, no global action has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(access).getGlobalActionsPerformed().isEmpty());
    }

    // ---- 3. the rest ----

    @Test
    public void homeCameraAndOpenAppStartTheirScreens() {
        start();
        main(HOME).performClick();
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        closed();

        openPanel();
        act(1035);
        // Code 1035 starts the image-capture action.
        assertEquals("android.media.action.IMAGE_CAPTURE", started().getAction());
        closed();


        // open app: the splash, which goes on to Main once the first run is behind
        openPanel();
        act(1043);
        Intent splash = started();
        assertEquals(SplashActivity2.class.getName(), splash.getComponent().getClassName());
        closed();
        // commit() writes synchronously, so the flag is stored before SplashActivity2 is built and
        // then goes on to Main.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("guide_done", true).commit();
        Activity activity = Robolectric.buildActivity(SplashActivity2.class, splash).setup().get();
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appDrawerListsLauncherAppsWithTheAdAndLaunchesATappedOne() throws Exception {
        installLauncherApp("com.example.mail");
        installLauncherApp("com.example.game");
        start();
        act(1036);
        closed();
        Intent drawer = started();
        assertEquals(2, drawer.getIntExtra("all_app_type", 0));
        // few apps (two and this app's own splash): the ad card closes the list
        Activity activity = Robolectric.buildActivity(AllAppActivity.class, drawer).setup().get();
        // The tiles are read once loading finishes; four names, with the single ad card at index
        // 3.
        List<View> tiles = drawerTiles(activity);
        List<String> names = names(tiles);
        assertEquals(4, names.size());
        assertEquals("AD", names.get(3));
        // a tap launches the app
        tiles.get(names.indexOf("com.example.mail.Home")).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", launch.getComponent().getPackageName());
        // The launch runs in a new task.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // more than 16 apps: the ad card takes the 17th place
        for (int i = 0; i < 15; i++) {
            installLauncherApp("com.example.app" + i);
        }
        names = names(drawerTiles(Robolectric.buildActivity(AllAppActivity.class, drawer).setup().get()));
        assertEquals(19, names.size());
        assertEquals("AD", names.get(16));
        assertEquals(1, Collections.frequency(names, "AD"));
    }

    /** Records which packages the boost kills; each kill frees 150 MB. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        /**
         * Static, so the boost test clears it before use.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // Free memory after n kills is 400 + 150·n MB, shifted left by 20 into bytes; two
            // kills give 700 MB.
            info.availMem = (400L + 150L * killed.size()) << 20;
            setMemoryInfo(info);
        }
    }

    @Test
    @Config(shadows = KillingActivityManager.class)
    public void boostFreesTheOtherAppsAndSaysHowMuch() {
        KillingActivityManager.killed.clear();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Free memory before the boost: 400 MB in bytes.
        info.availMem = 400L << 20;
        ((ShadowActivityManager) shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))).setMemoryInfo(info);
        // Two other installed packages for the boost to kill.
        for (String pkg : new String[]{"com.example.mail", "com.example.game"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        start();
        settingsSlot(BOOST).performClick();
        closed();
        assertTrue(KillingActivityManager.killed.containsAll(Arrays.asList("com.example.mail", "com.example.game")));
        assertFalse(KillingActivityManager.killed.contains(app.getPackageName()));
        // The toast's figure is memory after minus memory before, 150 MB per kill; two kills would
        // read 300.
        assertEquals(str(R.string.memory_freed, 150 * KillingActivityManager.killed.size()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockNeedsTheDeviceAdminAndTheIconShowsIt() {
        // The admin component the lock action asks to be made active.
        ComponentName admin = new ComponentName(app, LockAdminReceiver.class);
        start();
        // Without an active admin the lock icon sits at level 0.
        assertEquals(0, level(main(LOCK)));
        main(LOCK).performClick();
        closed();
        Intent ask = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isDeviceLocked());

        // With the admin active the icon turns to level 1. The click locks the device directly and
        // starts no activity.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        openPanel();
        assertEquals(1, level(main(LOCK)));
        main(LOCK).performClick();
        assertTrue(keyguard.isDeviceLocked());
        assertNull(started());
    }

    @Test
    public void controlCenterStartsTheCompanionOrOffersItsDownload() {
        start();
        // Version 0 means no package is installed; version 14 is installed. Both give the download
        // dialog and start no service.
        for (int version : new int[]{0, 14}) {
            if (version > 0) {
                installControlCenter(version);
            }
            openPanel();
            act(1042);
            closed();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LegacyDownloadDialog);
            assertNull(shadowOf(app).getNextStartedService());
        }
        // OK on the last dialog opens the store listing for the companion package and closes the
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("market://details?id=" + AppConstants.CONTROL_CENTER_PACKAGE, started().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Version 15 is accepted: the companion service is started with the auto-open action.
        installControlCenter(15);
        openPanel();
        act(1042);
        Intent companion = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(AppConstants.CONTROL_CENTER_PACKAGE, AppConstants.CONTROL_CENTER_SERVICE), companion.getComponent());
        assertEquals("com.truiton.foregroundservice.action.startforeground.autoopen", companion.getAction());
        closed();
    }

    // ---- helpers ----

    private void start() {
        Intent intent = new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground");
        // Start id 1. The panel is then opened, so every test begins with it showing.
        service = Robolectric.buildService(EasyTouchService.class, intent).create().startCommand(0, 1).get();
        openPanel();
    }

    /** Opens the panel as a chathead tap does; the lists load on the io thread first. */
    private void openPanel() {
        // Up to 500 tries. Each calls showPopup, runs the looper, and sleeps 10 ms of real time so
        // the io thread can finish loading. The loop never runs while the panel is already
        // showing.
        for (int i = 0; i < 500 && (panel == null || !panel.isShowing()); i++) {
            service.showPopup();
            idle();
            // Only a PopupMenuDialog is taken, so a guide or download dialog does not replace the
            // panel.
            if (ShadowDialog.getLatestDialog() instanceof PopupMenuDialog) {
                panel = (PopupMenuDialog) ShadowDialog.getLatestDialog();
            }
            if (panel == null || !panel.isShowing()) {
                sleep(10);
            }
        }
        assertTrue("panel opens", panel.isShowing());
    }

    private View main(int index) {
        return panel.findViewById(R.id.main).findViewById(SLOTS[index]);
    }

    private View sys(int index) {
        return panel.findViewById(R.id.system).findViewById(SLOTS[index]);
    }

    /** Opens the panel and its settings page (the main page's third slot). */
    private View settingsSlot(int index) {
        openPanel();
        // Slot 2 of the default main list is Settings, which switches the panel to the settings
        // page.
        main(2).performClick();
        idle();
        return sys(index);
    }

    /** An action not on the default lists, run as a gesture would with the panel open. */
    private void act(int code) {
        // Runs the registry's action for the code, with the panel open; idle() then runs the work
        // it posts.
        service.performAction(ActionRegistry.getAllActions().get(code), null, -1);
        idle();
    }

    private List<Integer> levels(int... settingsSlots) {
        List<Integer> list = new ArrayList<>();
        for (int i : settingsSlots) {
            list.add(level(sys(i)));
        }
        return list;
    }

    private static int level(View slot) {
        // The state is read from the level of the slot's icon drawable.
        return ((ImageView) slot.findViewById(R.id.image)).getDrawable().getLevel();
    }

    private static String label(View slot) {
        return ((TextView) slot.findViewById(R.id.text)).getText().toString();
    }

    private void installLauncherApp(String pkg) throws Exception {
        // The activity is named pkg + ".Home", which is the label the drawer test looks for.
        ComponentName component = new ComponentName(pkg, pkg + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The drawer's tiles in order (app tiles and ad cards), once the apps have loaded off the main thread. */
    private static List<View> drawerTiles(Activity activity) {
        List<View> tiles = new ArrayList<>();
        // The ad card appears only once the list has loaded, so collection repeats until an "AD"
        // tile is found, for up to 500 tries. The last collection is returned either way.
        for (int i = 0; i < 500 && names(tiles).indexOf("AD") < 0; i++) {
            idle();
            tiles.clear();
            collectTiles(activity.findViewById(R.id.app_app_gv_icon), tiles);
            sleep(10);
        }
        return tiles;
    }

    private static void collectTiles(View view, List<View> tiles) {
        // An ad card or a view with id content counts as one tile, and the walk does not descend
        // into it.
        if (view instanceof NativeAdCardView || view.getId() == R.id.content) {
            tiles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    private static List<String> names(List<View> tiles) {
        List<String> names = new ArrayList<>();
        for (View tile : tiles) {
            // Ad cards are named "AD"; app tiles are named by their label text.
            names.add(tile instanceof NativeAdCardView ? "AD"
                    : ((TextView) tile.findViewById(R.id.custom_button_layout_text)).getText().toString());
        }
        return names;
    }

    private void installControlCenter(int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = AppConstants.CONTROL_CENTER_PACKAGE;
        pi.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private void addFlashCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A camera with a flash, so the torch toggle has something to switch.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(camera()).addCamera("0", characteristics);
    }

    private void put(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    private int get(String name) {
        // Returns −1 when the setting has never been written.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private CameraManager camera() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void closed() {
        assertFalse("panel closed", panel.isShowing());
    }

    private String str(int id, Object... args) {
        return app.getString(id, args);
    }

    private Intent started() {
        // The next started activity, or null when there is none, as the lock test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test.
            throw new AssertionError(e);
        }
    }
}
