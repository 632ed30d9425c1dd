/*
 * Checks that settings chosen from Main and its screens reach both the stored preferences and the
 * running overlay service. setUp starts the service, waits for its popup, maps its binder for
 * bindService and lists it as running; openMain and openDisplay then wait for remoteService before
 * a test acts. Tests change seek bars, radio buttons and picker grids. They then read the
 * preference file and the service's private chatheadView and popupDialog fields to see the effect.
 * Touches go to the chathead with the main looper's clock advanced by hand, so timing gestures
 * such as the double-tap wait are deterministic.
 */
package com.tortetor.assistivetouch;

import static com.tortetor.assistivetouch.Helpers.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.content.res.*;
import android.graphics.drawable.GradientDrawable;
import android.widget.*;

import com.tortetor.service.EasyTouchService;
import com.tortetor.util.*;
import com.tortetor.view.ContentPopupView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import app.action.ActionItem;
import app.action.KeyValue;
import app.data.ActionRegistry;
import app.dialog.*;

/** Display settings, theme and colour, gestures, language, all from Main with the service bound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private ServiceController<EasyTouchService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The display screen raises this counter each time it finishes, and the tests count from
        // zero.
        AdsUtils.popupCounter = 0;
        ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground");
        service = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
        waitFor(() -> ((ContentPopupView) popup().findViewById(R.id.contentView)).mainItems != null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EasyTouchService.class), service.get().onBind(start));
        // the service is running, so Main binds it in onResume
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, EasyTouchService.class);
        // The shadow ActivityManager returns this single entry from its running-services query.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    @Test
    public void displaySettingsDragsResizeAndFadeTheChathead() throws Exception {
        DisplaySettingActivity display = openDisplay();
        SeekBar size = display.findViewById(R.id.display_setting_seekbar_size);
        SeekBar alpha = display.findViewById(R.id.display_setting_seekbar_alpha);
        // Defaults before any change: size 55, alpha 50 and the normal animation.
        assertEquals(55, size.getProgress());
        assertEquals(50, alpha.getProgress());
        assertTrue(checked(display, R.id.display_setting_rb_anim_normal));

        // Each drag sets the progress and then calls onStopTrackingTouch; the values are stored
        // exactly as given.
        drag(size, 80);
        drag(alpha, 30);
        assertEquals(80, pref("icon_size"));
        assertEquals(30, pref("icon_alpha"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) chathead().getLayoutParams();
        // Size progress 80 is expected to give 1.3 times the base chathead dimension, and alpha
        // progress 30 a window alpha of 0.4.
        int expected = (int) (app.getResources().getDimension(R.dimen.chathead_size) * 1.3f);
        // The service applies the new layout after the drag, so the test waits for width, height
        // and alpha together.
        waitFor(() -> params.width == expected && params.height == expected && params.alpha == 0.4f);

        // the up arrow finishes and reports
        shadowOf(display).clickMenuItem(android.R.id.home);
        assertTrue(display.isFinishing());
        // One finish so far gives a counter of 1; the back press below makes it 2.
        assertEquals(1, AdsUtils.popupCounter);

        // stored values are shown next time; back finishes and reports too
        display = openDisplay();
        assertEquals(80, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_size)).getProgress());
        assertEquals(30, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_alpha)).getProgress());
        display.onBackPressed();
        assertTrue(display.isFinishing());
        assertEquals(2, AdsUtils.popupCounter);

        // a restarted service draws the chathead at the stored size
        service.destroy();
        service = Robolectric.buildService(EasyTouchService.class, new Intent(app, EasyTouchService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        // A new service instance reads the same stored icon_size, so its chathead gets the same
        // 1.3-times width.
        assertEquals(expected, chathead().getLayoutParams().width);
    }

    @Test
    public void animationChoiceChangesHowFastThePanelOpens() throws Exception {
        // Type 3 is written straight to the preferences before the screen opens, so the screen
        // must read it back and check the quick button.
        prefs().edit().putInt("animation_type", 3).commit();
        DisplaySettingActivity display = openDisplay();
        assertTrue(checked(display, R.id.display_setting_rb_anim_quick));
        // Type 3 gives a 125 ms opening animation.
        assertEquals(125, panelAnimation());
        // The popup is dismissed so the next tap opens it again with the new animation.
        popup().dismiss();
        display.findViewById(R.id.display_setting_rb_anim_smooth).performClick();
        // Choosing smooth stores type 1, and the panel then opens over 375 ms.
        assertEquals(1, pref("animation_type"));
        assertEquals(375, panelAnimation());
    }

    @Test
    public void themeAndColourPickersUpdateTheChatheadAndPanel() throws Exception {
        Main main = openMain();
        main.findViewById(R.id.row_theme).performClick();
        GridView themes = grid(IconPickerDialog.class, R.id.theme_activity_gv_icon);
        // The theme picker offers six themes; item 2 draws theme_green.
        assertEquals(6, themes.getAdapter().getCount());
        assertEquals(R.drawable.theme_green, resOf(themes.getAdapter().getView(2, null, themes), R.id.theme_item_layout_img));
        click(themes, 2);
        assertEquals(2, pref("theme_index"));
        // The chathead is itself an ImageView, so resOf reads its drawable directly when given
        // NO_ID.
        waitFor(() -> resOf(chathead(), View.NO_ID) == R.drawable.theme_green);

        // A stored colour is seeded so the colour picker has a swatch to mark as checked.
        prefs().edit().putInt("display_color", 0xffe53935).commit();
        main.findViewById(R.id.row_color).performClick();
        GridView colours = grid(BackgroundPickerDialog.class, R.id.theme_activity_gv_background);
        // Swatch 3 matches the stored colour and shows its check mark; swatch 0 does not.
        assertEquals(View.VISIBLE, check(colours, 3));
        assertEquals(View.GONE, check(colours, 0));
        click(colours, 1);
        // Picking swatch 1 stores its colour with full alpha, 0xff.
        assertEquals(0xff1e88e5, pref("display_color"));
        GradientDrawable bg = (GradientDrawable) popup().findViewById(R.id.root_view).getBackground();
        // The panel background uses the same RGB with alpha lowered from 0xff to 0xef.
        waitFor(() -> bg.getColor().getDefaultColor() == 0xef1e88e5);
    }

    @Test
    public void gesturesAreStoredShownAndUsedByTheChathead() throws Exception {
        Main main = openMain();
        // Each row takes an action from the gesture list: 1002 (home) for single tap, 1031 (open
        // menu) for double tap, 1032 (hide) for long press.
        pickGesture(main, R.id.row_single_tap, R.id.summary_single_tap, "one_click_gesture", 1002, R.string.menu_home);
        pickGesture(main, R.id.row_double_tap, R.id.summary_double_tap, "double_click_gesture", 1031, R.string.menu_open_menu);
        pickGesture(main, R.id.row_long_press, R.id.summary_long_press, "long_click_gesture", 1032, R.string.menu_hide);

        // single tap: home, once the double-tap wait is over
        tap();
        // Nothing has started yet: while a double tap is still possible, the single-tap action is
        // held back.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // After 400 ms the wait is over and the home intent is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // double tap: the panel, and no single-tap action
        tap();
        // A second down 60 ms after the first up, with its up 50 ms later, forms a double tap; it
        // opens the panel and cancels the pending single tap.
        touch(MotionEvent.ACTION_DOWN, 60);
        touch(MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(popup().isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        popup().dismiss();

        // "none" on double tap: the next tap acts at once
        pickGesture(main, R.id.row_double_tap, R.id.summary_double_tap, "double_click_gesture", 1030, R.string.menu_action_none);
        // With nothing on double tap, a single tap starts home with no idling at all.
        tap();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // long press: hides the chathead
        touch(MotionEvent.ACTION_DOWN, 0);
        // A press held for 800 ms counts as a long press and removes the chathead from its window.
        touch(MotionEvent.ACTION_UP, 800);
        assertFalse(chathead().isAttachedToWindow());
    }

    @Test
    public void languageFromMainSwitchesStringsAndAutoFollowsSystem() throws Exception {
        // At first index 0 (auto) is checked; picking index 2 stores fr and switches the app's
        // strings to French.
        pickLanguage(openMain(), 0, 2);
        assertEquals("fr", prefs().getString("language", ""));
        assertEquals("Accueil", app.getString(R.string.menu_home));
        assertEquals("Personnaliser le panneau", text(openMain(), R.id.row_panel));

        // "auto" follows the system's language
        pickLanguage(openMain(), 2, 0);
        assertEquals("auto", prefs().getString("language", ""));
        assertEquals("Home", app.getString(R.string.menu_home));
        // Switching the system configuration to French makes a newly opened Main show French
        // again, because auto follows the system.
        Configuration system = new Configuration(Resources.getSystem().getConfiguration());
        system.setLocale(Locale.FRENCH);
        Resources.getSystem().updateConfiguration(system, null);
        assertEquals("Personnaliser le panneau", text(openMain(), R.id.row_panel));
    }

    // Main's language row: the dialog lists auto and the languages, checked as stored
    private static void pickLanguage(Main main, int checked, int pick) {
        main.findViewById(R.id.row_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog);
        RadioGroup group = dialog.findViewById(R.id.language);
        // One radio button for auto plus one for each listed language, in list order.
        assertEquals(1 + AppUtils.getLanguages().size(), group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(checked)).isChecked());
        ((RadioButton) group.getChildAt(pick)).performClick();
        idle();
        // Choosing a language also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everyListedLanguageHasTheScreensStrings() {
        // English comes first and is the base the other languages are compared against.
        assertEquals("en", AppUtils.getLanguages().get(0).key);
        assertTrue(AppUtils.getLanguages().size() >= 2);
        int[] shown = {R.string.home_panel, R.string.txt_display_setting, R.string.menu_home, R.string.splash_agree};
        // For every other language, each of these screen strings must differ from the English one;
        // an untranslated string fails with the language key as the message.
        for (KeyValue language : AppUtils.getLanguages().subList(1, AppUtils.getLanguages().size())) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(language.key));
            Context localized = app.createConfigurationContext(config);
            for (int id : shown) {
                assertNotEquals(language.key, app.getString(id), localized.getString(id));
            }
        }
    }

    // --- helpers ---

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private int pref(String key) {
        // -1 marks a key that was never stored.
        return prefs().getInt(key, -1);
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private Main openMain() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Waits for the bind, so actions that talk to the service find it.
        waitFor(() -> main.remoteService != null);
        return main;
    }

    private DisplaySettingActivity openDisplay() throws Exception {
        Main main = openMain();
        main.findViewById(R.id.row_display).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DisplaySettingActivity display = Robolectric.buildActivity(DisplaySettingActivity.class, intent).setup().get();
        waitFor(() -> display.remoteService != null);
        return display;
    }

    // a drag ends: the seek bar's listener hears onStopTrackingTouch
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not reach the stop callback, so the test calls it as the end of a
        // touch drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    // a tap opens the panel; the length of its opening animation (Robolectric's clock runs animations through on idle)
    private long panelAnimation() {
        tap();
        // 400 ms covers the double-tap wait before the tap opens the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(popup().isShowing());
        // Reads the popup's private showAnimator to get its duration in ms.
        return ((android.animation.Animator) field(popup(), "showAnimator")).getDuration();
    }

    // a gesture row's picker lists the gesture actions; the choice is stored and shown on the row
    private void pickGesture(Main main, int row, int summary, String key, int action, int label) {
        main.findViewById(row).performClick();
        GridView grid = grid(ActionSelectDialog.class, R.id.select_action_gv_icon);
        // Gesture pickers list the registry's gesture actions, not the popup ones.
        assertEquals(ActionRegistry.getGestureActions().size(), grid.getAdapter().getCount());
        click(grid, ActionRegistry.getGestureActions().indexOf(new ActionItem(action, "", "")));
        assertEquals(action, pref(key));
        // The row's summary shows the chosen action's label.
        assertEquals(app.getString(label), text(main, summary));
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static GridView grid(Class<? extends Dialog> type, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog.findViewById(id);
    }

    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static int check(GridView grid, int position) {
        // The swatch's check mark is VISIBLE for the stored colour and GONE otherwise.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.color_item_layout_check).getVisibility();
    }

    private static int resOf(View view, int id) {
        // NO_ID means the view passed in is itself the image.
        ImageView image = id == View.NO_ID ? (ImageView) view : view.findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void tap() {
        // A down and then an up 50 ms later, short enough to count as a tap.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 50);
    }

    // one touch event on the chathead, after advancing the clock by ms
    private void touch(int action, int ms) {
        // Advancing the clock first places this event ms after the previous one; that is how press
        // lengths and tap gaps are built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (10, 10) inside the chathead; idle then
        // runs whatever the handler posts.
        chathead().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        idle();
    }

    private View chathead() {
        return (View) field(service.get(), "chatheadView");
    }

    private Dialog popup() {
        return (Dialog) field(service.get(), "popupDialog");
    }
}
