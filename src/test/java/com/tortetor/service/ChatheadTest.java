/*
 * Drives EasyTouchService under Robolectric through its floating chathead window. Each test starts
 * the service with the start action and finds the chathead as the first ImageView the window
 * manager holds. It then feeds the chathead MotionEvents or reads its WindowManager.LayoutParams
 * directly. Looper time moves only through idleFor, so the checks on animations and tap timing
 * rest on the exact millisecond sums between calls. The panel helper retries taps, because the
 * service binds its lists off the main thread. Later tests follow the rate prompt's dismissal
 * counter, the boot job, and the restart alarm set when the task is removed.
 */
package com.tortetor.service;

import static com.tortetor.assistivetouch.Helpers.field;
import static com.tortetor.assistivetouch.Helpers.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortetor.assistivetouch.AllAppActivity;
import com.tortetor.assistivetouch.EasyTouchApplication;
import com.tortetor.assistivetouch.R;
import com.tortetor.assistivetouch.ShowIconActivity;
import com.tortetor.assistivetouch.SplashActivity2;
import com.tortetor.view.PopupMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.action.ActionItem;
import app.data.ActionRegistry;

/**
 * The chathead EasyTouchService draws, its panel, the rate prompt, hide and
 * the restarts. Touches go through the chathead's own touch listener as MotionEvents; time passes
 * on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatheadTest {
    /**
     * Action put on every start intent the tests build. The boot job's service intent and the
     * intent ShowIconActivity sends are both checked against it.
     */
    private static final String START = "com.truiton.foregroundservice.action.startforeground";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a later intent can be delivered to the same running service instance through
     * startCommand.
     */
    private ServiceController<EasyTouchService> controller;
    private EasyTouchService service;
    private ImageView chathead;
    /**
     * Down time of the current press. It is set on each ACTION_DOWN and reused for the MOVE and UP
     * events that follow, so all events of one gesture report the same down time.
     */
    private long downTime;

    @Test
    public void chatheadSitsRightAboveCentreDragsSnapsAndFades() {
        ((EasyTouchApplication) app).setIconAlpha(30);
        startService();
        Point screen = new Point();
        windowManager().getDefaultDisplay().getSize(screen);
        int size = app.getResources().getDimensionPixelSize(R.dimen.chathead_size);
        WindowManager.LayoutParams lp = params();
        assertTrue(chathead.isAttachedToWindow());
        // Starting spot: right edge minus the chathead size, and 50 px above the vertical centre.
        // For example, a 1000 px high screen and a 100 px chathead give y = 500 − 50 − 50 = 400.
        assertEquals(screen.x - size, lp.x);
        assertEquals(screen.y / 2 - size / 2 - 50, lp.y);

        // a drag moves it by the finger's offset
        int startX = lp.x;
        int startY = lp.y;
        // The finger lands 28 px inside the chathead, then moves from +28 to −72 in x and from +28
        // to −22 in y. The window must therefore follow by exactly (−100, −50).
        touch(MotionEvent.ACTION_DOWN, startX + 28, startY + 28);
        touch(MotionEvent.ACTION_MOVE, startX - 72, startY - 22);
        assertEquals(startX - 100, lp.x);
        assertEquals(startY - 50, lp.y);
        // released in the top-right quarter nearer the right edge: it slides to x = screen width
        touch(MotionEvent.ACTION_UP, startX - 72, startY - 22);
        // 300 ms of looper time lets the snap slide finish before its end position is read.
        idleFor(300);
        assertEquals(screen.x, lp.x);
        assertEquals(startY - 50, lp.y);
        assertEquals(1f, lp.alpha, 0f);
        // two seconds after the release it fades to the stored opacity, (30 + 10) / 100
        idleFor(1600);
        assertEquals(1f, lp.alpha, 0f);
        idleFor(500);
        assertEquals(0.4f, lp.alpha, 0.001f);

        // a drag from the parked right edge does not jump; released near the bottom-left corner
        // it snaps down to y = screen height
        touch(MotionEvent.ACTION_DOWN, screen.x - 28, lp.y + 28);
        assertEquals(1f, lp.alpha, 0f);
        touch(MotionEvent.ACTION_MOVE, screen.x - 38, lp.y + 28);
        assertEquals(screen.x - size - 10, lp.x);
        touch(MotionEvent.ACTION_MOVE, 58, screen.y - 50);
        touch(MotionEvent.ACTION_UP, 58, screen.y - 50);
        idleFor(300);
        // The final x is the finger's 58 minus the 28 px grab offset, which is 30. This snap
        // leaves x as it is and moves only y.
        assertEquals(30, lp.x);
        assertEquals(screen.y, lp.y);
        // the second slide and fade run their own listeners only
        ValueAnimator move = (ValueAnimator) field(service, "moveAnimator");
        assertEquals(1, move.getListeners().size());
        assertEquals(1, ((List<?>) field(move, "mUpdateListeners")).size());
        idleFor(2500);
        assertEquals(0.4f, lp.alpha, 0.001f);
        assertEquals(1, ((List<?>) field(field(service, "alphaAnimator"), "mUpdateListeners")).size());
    }

    @Test
    public void tapOpensPanelWithMainListLabels() throws Exception {
        startService();
        Dialog panel = openPanel();
        // Only the main page's eight labels count here, in slot order. The settings page is inside
        // the same dialog but not shown.
        assertEquals(List.of("Notifications", "Home", "Settings", "Favorites", "Recent apps", "Back",
                "Lock screen", "Screenshot"), visibleTexts(panel.findViewById(R.id.main)));
        assertFalse(panel.findViewById(R.id.system).isShown());
        // the chathead fades out while the panel is open
        idleFor(300);
        // After 300 ms the chathead is GONE, not just transparent.
        assertEquals(View.GONE, chathead.getVisibility());
    }

    @Test
    public void doubleTapAndLongPressRunStoredGesturesAndHideComesBackFromNotice() throws Exception {
        // Gesture codes must be in the preferences before the service starts. The assertions below
        // show 1036 opening AllAppActivity with all_app_type 2.
        prefs().edit().putInt("double_click_gesture", 1036).putInt("long_click_gesture", 1032).apply();
        startService();
        float x = params().x + 28;
        float y = params().y + 28;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idleFor(100);
        // The second tap comes 100 ms after the first. The drawer intent is read before any
        // further idling, so the stored gesture runs on the second UP itself.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        Intent drawer = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), drawer.getComponent().getClassName());
        assertEquals(2, drawer.getIntExtra("all_app_type", 0));
        idleFor(500);
        // the pending single tap was dropped: no panel
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());

        // long press: hide (1032) takes the chathead off and posts the notice
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The press is held for 700 ms of looper time before UP. Afterwards the window manager's
        // view list no longer holds the chathead, so it was removed and not merely hidden.
        idleFor(700);
        touch(MotionEvent.ACTION_UP, x, y);
        idleFor(100);
        assertFalse(chathead.isAttachedToWindow());
        assertFalse(views().contains(chathead));
        assertNull(ShadowDialog.getLatestDialog());
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.bring_back_to_screen), notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notice's tap target is read back from its PendingIntent's saved intent.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ShowIconActivity.class.getName(), tap.getComponent().getClassName());

        // tapping the notice: ShowIconActivity asks the service to show it again, and closes
        ShowIconActivity show = Robolectric.buildActivity(ShowIconActivity.class, tap).setup().get();
        assertTrue(show.isFinishing());
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(START, again.getAction());
        // The service intent sent by ShowIconActivity is delivered to the same service through the
        // controller, as start id 2.
        controller.withIntent(again).startCommand(0, 2);
        idleFor(100);
        assertTrue(chathead.isAttachedToWindow());
        // Once the chathead is shown again, the foreground notification's tap opens
        // SplashActivity2 again.
        Intent running = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity2.class.getName(), running.getComponent().getClassName());
    }

    @Test
    public void panelPagesAndTheirBackButtons() throws Exception {
        // Favourites in the settings page's last slot, to open it from there too
        ArrayList<ActionItem> settings = ActionRegistry.getDefaultSettingList();
        // Index 7 is the settings page's eighth slot (menu8_icon8). The list is saved before the
        // service starts, so the panel is built from the changed list.
        settings.set(7, ActionRegistry.getAllActions().get(1003));
        ((EasyTouchApplication) app).saveList("list_setting", settings);
        // Write-settings is granted so that Brightness opens its own page; PanelActionsTest covers
        // the refused case.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        startService();
        Dialog panel = openPanel();
        View main = panel.findViewById(R.id.main);
        View system = panel.findViewById(R.id.system);
        View fav = panel.findViewById(R.id.fav);
        View brightness = panel.findViewById(R.id.brightness_layout);

        click(main, R.id.menu8_icon3); // Settings, 1001
        // assertPage relies on isShown, so a page counts as hidden when it or any of its ancestors
        // is not visible.
        assertPage(system, main, fav);
        assertTrue(visibleTexts(system).contains(app.getString(R.string.menu_brightness)));
        click(system, R.id.action_back);
        assertPage(main, system, fav);

        click(main, R.id.menu8_icon4); // Favorites, 1003
        assertPage(fav, main, system);
        click(fav, R.id.action_back);
        assertPage(main, system, fav);

        click(main, R.id.menu8_icon3);
        click(system, R.id.menu8_icon8); // Favorites from the settings page
        assertPage(fav, main, system);
        click(fav, R.id.action_back);
        assertPage(system, main, fav);

        click(system, R.id.menu8_icon7); // Brightness, 1040 (write-settings granted)
        assertPage(brightness, system, main);
        // A maximum of 255 matches the range of Settings.System.SCREEN_BRIGHTNESS.
        assertEquals(255, ((android.widget.SeekBar) brightness.findViewById(R.id.brightness_seekbar)).getMax());
        click(brightness, R.id.backkey);
        assertPage(system, brightness, main);

        // a tap outside the panel closes it, and the chathead shows again
        tapOutside(panel);
        assertFalse(panel.isShowing());
        idleFor(300);
        // After 300 ms the chathead is back at full opacity.
        assertTrue(chathead.isShown());
        assertEquals(1f, chathead.getAlpha(), 0f);
    }

    @Test
    public void ratePromptOnCountedDismissals() throws Exception {
        startService();
        // the first counted dismissal opens it (count 0)
        tapOutside(openPanel());
        // The rate prompt is the newest dialog after the panel closes. The test keeps this one
        // object and checks isShowing on it later, so the later prompts must re-show this same
        // dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.stars_layout));
        View stars = rate.findViewById(R.id.stars_layout);
        View rateBtn = rate.findViewById(R.id.btnRate);
        View feedback = rate.findViewById(R.id.btnFeedback);
        // Rate with no star: the stars pulse, the prompt stays
        rateBtn.performClick();
        // An animation is attached to the stars row.
        assertNotNull(stars.getAnimation());
        assertTrue(rate.isShowing());
        for (int star = 1; star <= 5; star++) {
            rate.findViewById(new int[]{R.id.rate_star_1, R.id.rate_star_2, R.id.rate_star_3,
                    R.id.rate_star_4, R.id.rate_star_5}[star - 1]).performClick();
            // Stars 1 to 3 bring up Feedback, and stars 4 and 5 bring up Rate, in place of each
            // other.
            assertEquals(star <= 3, feedback.isShown());
            assertEquals(star > 3, rateBtn.isShown());
        }
        rate.findViewById(R.id.btnLater).performClick();
        assertFalse(rate.isShowing());

        // Home leaves the panel without counting; then counted dismissals 2 to 5 show nothing
        click(openPanel().findViewById(R.id.main), R.id.menu8_icon2);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        for (int n = 2; n <= 5; n++) {
            tapOutside(openPanel());
            assertFalse(rate.isShowing());
        }
        // the 6th counted dismissal (count 5) opens it again; Don't show stops it for good
        tapOutside(openPanel());
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btnDontShow).performClick();
        assertFalse(rate.isShowing());
        // After Don't show, a further round of five counted dismissals (7 to 11) shows nothing.
        for (int n = 7; n <= 11; n++) {
            tapOutside(openPanel());
            assertFalse(rate.isShowing());
        }
    }

    @Test
    public void bootSchedulesJobThatStartsServiceAndTaskRemovalSetsRestartAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast reaches its receiver only when the looper runs, hence the idleFor(0)
        // before the pending jobs are read.
        idleFor(0);
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(StartJobService.class.getName(), job.getService().getClassName());
        // The job may run after 1 s and must run within 15 s.
        assertEquals(1000, job.getMinLatencyMillis());
        assertEquals(15000, job.getMaxExecutionDelayMillis());

        // onStartJob is called with null parameters and returns false, so the job reports no work
        // left running. The service start it makes is read next.
        assertFalse(Robolectric.buildService(StartJobService.class).create().get().onStartJob(null));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EasyTouchService.class.getName(), start.getComponent().getClassName());
        assertEquals(START, start.getAction());
        // The job's intent is fed to a fresh service, so the chathead from the boot path can be
        // checked.
        controller = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
        service = controller.get();
        idleFor(0);
        assertTrue(findChathead().isAttachedToWindow());

        // now is read before onTaskRemoved. No looper time passes in between, so the alarm time
        // must be exactly now + 1000.
        long now = SystemClock.elapsedRealtime();
        service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(now + 1000, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(EasyTouchService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private void startService() {
        Intent start = new Intent(app, EasyTouchService.class).setAction(START);
        // Start id 1. idleFor(0) runs the work the service posted, after which the chathead window
        // is present.
        controller = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
        service = controller.get();
        idleFor(0);
        chathead = findChathead();
    }

    private void setWriteSettings(int mode) {
        // The app-op is set for this uid and package; the canWrite check confirms the mode took
        // effect.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
        assertEquals(mode == AppOpsManager.MODE_ALLOWED, Settings.System.canWrite(app));
    }

    private ImageView findChathead() {
        // The chathead is taken to be the first ImageView among the window manager's root views.
        for (View view : views()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        throw new AssertionError("no chathead window");
    }

    private WindowManager windowManager() {
        return (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    private List<View> views() {
        // The shadow's list of views the service has added; a removed chathead drops out of it.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager())).getViews();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) chathead.getLayoutParams();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private void touch(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Meta state 0. The x and y given are what the chathead's listener reads as raw screen
        // coordinates.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, rawX, rawY, 0);
        chathead.dispatchTouchEvent(event);
        // The event came from the pool through obtain, so it is returned after dispatch.
        event.recycle();
    }

    // A tap; the panel opens once the service's lists (loaded on the io thread) are bound.
    private Dialog openPanel() throws InterruptedException {
        // Up to 200 taps. Each tap is followed by 400 ms of looper time for the delayed single-tap
        // handling, then 10 ms of real time so the io thread can finish loading the lists.
        for (int i = 0; i < 200; i++) {
            // snapped to the right it sits at x = screen width, drawn at the screen's edge
            float x = Math.min(params().x, app.getResources().getDisplayMetrics().widthPixels - 56) + 28;
            touch(MotionEvent.ACTION_DOWN, x, params().y + 28);
            touch(MotionEvent.ACTION_UP, x, params().y + 28);
            idleFor(400);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing PopupMenuDialog counts, so the rate prompt or another dialog is not
            // taken for the panel.
            if (dialog instanceof PopupMenuDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the panel did not open");
    }

    private static void tapOutside(Dialog panel) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down time 0, at (2, 2), a point away from the panel's content.
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, 2, 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
        // 300 ms covers the dismissal, the counter, and the chathead fading back in.
        idleFor(300);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // 500 ms lets the page switch finish before the visibility checks.
        idleFor(500);
    }

    private static void assertPage(View shown, View... hidden) {
        assertTrue(shown.isShown());
        for (View view : hidden) {
            assertFalse(view.isShown());
        }
    }

    private static void idleFor(long ms) {
        // A zero duration still runs every task already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
