/*
 * Robolectric tests for the start-up screens and Main's floating switch. launch() resolves the
 * launcher activity through the manifest's launch intent. The first test walks a fresh install
 * through four intro pages, the language list and Agree, then launches again to show that the
 * saved state skips both. The other two tests check that the switch starts, stops and binds
 * EasyTouchService only when overlays may be drawn, reading the started intents through
 * startedActions.
 */
package com.tortetor.assistivetouch;

import static com.tortetor.assistivetouch.Helpers.visibleTexts;
import static com.tortetor.assistivetouch.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.tortetor.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher, the launch flow and Main's switch, run through
 * the manifest's launcher and Main's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The actions Main sends to start and stop the service; startedActions results are compared
     * against these.
     */
    private static final String START = "com.truiton.foregroundservice.action.startforeground";
    private static final String STOP = "com.truiton.foregroundservice.action.stopforeground";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchRunsGuideAndLanguageThenOpensMainOnce() throws Exception {
        // a first run left mid-guide: the next launch shows the guide again
        launch().findViewById(R.id.tvNext).performClick();
        // The activity walked through below is this second one; the first stays at its second
        // page.
        Activity splash = launch();
        View root = splash.getWindow().getDecorView();
        TextView next = splash.findViewById(R.id.tvNext);
        int[] intros = {R.string.str_intro_1, R.string.str_intro_2, R.string.str_intro_3, R.string.str_intro_4};
        for (int page = 0; page < 4; page++) {
            List<String> texts = visibleTexts(root);
            assertTrue(page + " " + texts, texts.contains(app.getString(intros[page])));
            // Only the fourth page's button reads Start.
            assertEquals(page == 3 ? "Start" : "Next", next.getText().toString());
            assertFalse(splash.findViewById(R.id.choose_language).isShown());
            next.performClick();
            // One second of looper time lets the page change finish before the next visibleTexts
            // check.
            idleFor(1000);
        }
        // Start on the last page: the language list, "auto" first, then AppUtils.getLanguages().
        assertFalse(splash.findViewById(R.id.show_guide).isShown());
        assertTrue(splash.findViewById(R.id.choose_language).isShown());
        RadioGroup group = splash.findViewById(R.id.language);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of(app.getString(R.string.txt_lang_auto), "English", "Français"), names);
        // The radio buttons use their index as their id. Id 0, checked by default, is auto, and
        // check(1) picks English, which is why "en" is saved below.
        assertEquals(0, group.getCheckedRadioButtonId());
        group.check(1);

        // Agree (tapped twice): a spinner while the interstitial is awaited; the stand-in never
        // fills, so Main opens, once, and the splash closes a second later.
        ShadowActivity shadow = shadowOf(splash);
        View agree = splash.findViewById(R.id.agree_language_btn);
        int before = ShadowDialog.getShownDialogs().size();
        agree.performClick();
        agree.performClick();
        // Nothing starts synchronously. Each tap shows its own spinner, so two taps give two
        // dialogs.
        assertNull(shadow.peekNextStartedActivity());
        List<Dialog> huds = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
        assertEquals(2, huds.size());
        assertTrue(huds.get(0).isShowing());
        waitFor(() -> !huds.get(0).isShowing() && !huds.get(1).isShowing());
        // Main starts exactly once even though Agree was tapped twice; the second
        // getNextStartedActivity finds nothing.
        assertEquals(Main.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
        assertEquals("en", prefs().getString("language", null));
        // The splash stays open until one more second of looper time has passed.
        assertFalse(splash.isFinishing());
        idleFor(1000);
        assertTrue(splash.isFinishing());

        // A second launch skips guide and language and opens Main at once.
        Activity again = launch();
        // The saved language and the finished guide are read back, so both screens stay hidden.
        assertFalse(again.findViewById(R.id.show_guide).isShown());
        assertFalse(again.findViewById(R.id.choose_language).isShown());
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainSwitchStartsBindsAndStopsTheService() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ComponentName service = new ComponentName(app, EasyTouchService.class);
        Intent bind = new Intent(app, EasyTouchService.class);
        // The binder of a service created here answers Main's bindService call.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(EasyTouchService.class, bind).create().get().onBind(bind));
        // Main opened while the service runs: it binds, and the connection shows the switch on
        // without starting anything.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        // Listing the service as running makes Main bind to it instead of starting it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // idleFor(0) runs the posted connection callback that sets the switch and remoteService.
        idleFor(0);
        Switch toggle = main.findViewById(R.id.switch_floating);
        assertTrue(toggle.isChecked());
        assertNotNull(main.remoteService);
        assertEquals(List.of(), startedActions());

        toggle.performClick();
        // Switching off sends STOP, unbinds the one connection and clears remoteService.
        assertEquals(List.of(STOP), startedActions());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(main.remoteService);

        toggle.performClick();
        // Switching on sends START and binds again, so the switch ends up checked.
        assertEquals(List.of(START), startedActions());
        idleFor(0);
        assertNotNull(main.remoteService);
        assertTrue(toggle.isChecked());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void mainSwitchAsksForOverlayPermissionFirst() {
        // Without overlay permission the switch must open the permission screen and nothing else.
        ShadowSettings.setCanDrawOverlays(false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Switch toggle = main.findViewById(R.id.switch_floating);
        toggle.performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The settings screen is aimed at this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // The switch snaps back to off, and no service is started or bound.
        assertFalse(toggle.isChecked());
        assertEquals(List.of(), startedActions());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private Activity launch() throws Exception {
        // The launcher class is looked up through the manifest's launch intent rather than named
        // in the test.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idleFor(0);
        return activity;
    }

    // actions of the intents started (bindService's intents carry none) at EasyTouchService
    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        // Drains the queue of started services; each call removes one intent. After stop then
        // start, the second call therefore returns only START, not STOP and START.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(EasyTouchService.class.getName(), i.getComponent().getClassName());
            if (i.getAction() != null) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private static void idleFor(long ms) {
        // Runs main-looper tasks due within the given time; 0 runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
