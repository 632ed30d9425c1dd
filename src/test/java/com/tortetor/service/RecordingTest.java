/*
 * Robolectric tests drive screen recording end to end: a chathead tap opens the record screen,
 * which asks for audio permission, then capture consent, counts down and starts the recorder
 * service. consent() builds the consent result, whose binder answers through a dynamic proxy that
 * logs each called method name into projectionCalls, so a test can check the projection was
 * stopped. startRecorder and notification expose the recorder's shadow MediaRecorder and its
 * inflated foreground notification. waitFor polls while idling the main looper, because the
 * countdown, the elapsed-time text and the screenshot finish only advance as real time passes.
 */
package com.tortetor.service;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.tortetor.assistivetouch.Helpers.field;
import static com.tortetor.assistivetouch.Helpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.tortetor.assistivetouch.Main;
import com.tortetor.assistivetouch.R;
import com.tortetor.assistivetouch.TransparentActivity;
import com.tortetor.assistivetouch.TransparentScreenRecordActivity;
import com.tortetor.util.EventPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Screen recording (action 1039), its options on Main, and the screenshot screen used below SDK 28. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Action and extra names are built by appending to this prefix, as in SR + "ACTION_START".
     */
    private static final String SR = "com.serenegiant.service.ScreenRecorderService.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the proxy in consent(); JUnit makes a new instance per test, so names logged in
     * one test never reach another.
     */
    private final List<String> projectionCalls = new ArrayList<>();

    @Test
    public void chatheadActionRecordsPausesAndSavesVideo() throws Exception {
        // A single tap on the chathead set to "Screen record"; no double tap, so the tap acts at once.
        ShadowSettings.setCanDrawOverlays(true);
        // Saves both gestures in the preferences file named after the package, with 1039 on the
        // single click.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putInt("one_click_gesture", 1039).putInt("double_click_gesture", 1030).commit();
        // Started with the foreground action so the service shows the chathead; startCommand(0, 1)
        // passes flags 0 and start id 1.
        EasyTouchService touch = Robolectric.buildService(EasyTouchService.class,
                new Intent().setAction("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        // Reads the service's private chatheadView member, so the test can send touches straight
        // to it.
        View chathead = (View) field(touch, "chatheadView");
        // DOWN at time 0 and UP at 40 ms on the same point (5, 5) make a short tap with no
        // movement.
        chathead.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        chathead.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentScreenRecordActivity.class.getName(), open.getComponent().getClassName());
        // Cleared so later getNextStartedActivity calls see only starts made after this point.
        shadowOf(app).clearNextStartedActivities();

        TransparentScreenRecordActivity activity = Robolectric.buildActivity(TransparentScreenRecordActivity.class, open).setup().get();
        // On setup the screen requests RECORD_AUDIO and nothing else.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(RECORD_AUDIO), List.of(asked));
        // Besides the permission request, setup queues exactly one activity start for result, with
        // request code 123.
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no consent asked yet
        // The shadow grant comes before the callback gets grant code 0, so a permission check and
        // the result agree.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(123, asked, new int[]{0});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Only after the grant does the capture-consent request appear, with request code 10054.
        assertEquals(10054, capture.requestCode);
        // RESULT_OK together with the proxied token is what moves the screen on to the countdown.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, consent());

        TextView counter = activity.findViewById(R.id.txtCounter);
        List<String> shown = new ArrayList<>();
        Intent[] start = new Intent[1];
        // Each counter text is kept only when it differs from the last one kept, so repeated polls
        // of "3" count once; the loop ends at the first started service, stored in start[0]
        // because a lambda can only capture effectively final locals.
        waitFor(() -> {
            String text = counter.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
            return (start[0] = shadowOf(app).getNextStartedService()) != null;
        }, 6000);
        assertEquals(List.of("3", "2", "1"), shown);
        assertEquals(SR + "ACTION_START", start[0].getAction());
        assertTrue(activity.isFinishing());

        // The captured start intent feeds a new service; the controller is kept to send pause,
        // status and stop commands later.
        ServiceController<ScreenRecorderService> controller = Robolectric.buildService(ScreenRecorderService.class, start[0]).create().startCommand(0, 1);
        ScreenRecorderService recorder = controller.get();
        // The shadow of the service's private recorder reports the settings and state the service
        // gave it.
        ShadowMediaRecorder media = shadowOf((MediaRecorder) field(recorder, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        // Default options on the 320x470 screen: short side 1080, long side 470*1080/320 = 1586.
        assertEquals(1080, media.getVideoWidth());
        assertEquals(1586, media.getVideoHeight());
        // Bit rate is the pixel count times the rate option, here 8: 1080*1586*8 = 13,703,040.
        assertEquals(1080 * 1586 * 8, media.getVideoEncodingBitRate());
        assertEquals(25, media.getVideoFrameRate());
        File video = new File(media.getOutputPath());
        // The file sits in a "Screen Recorder" folder, named video_ plus digits with an .mp4
        // extension.
        assertTrue(video.getPath(), video.getPath().matches(".*/Screen Recorder/video_\\d+\\.mp4"));

        // Waits until the notification's timer reads between one and nine seconds, which shows the
        // timer ticks.
        waitFor(() -> text(notification(recorder), R.id.time).matches("00:00:0[1-9]"), 3000);
        String pause = app.getString(R.string.txt_screen_recording_notification_action_pause);
        assertEquals(pause, text(notification(recorder), R.id.txtPlay));
        assertEquals(app.getString(R.string.txt_stop), text(notification(recorder), R.id.txtStop));
        // Each notification() call inflates a new view from the latest foreground notification, so
        // every check reads the state after the last click.
        notification(recorder).findViewById(R.id.btnPlay).performClick();
        idle();
        assertEquals(app.getString(R.string.resume), text(notification(recorder), R.id.txtPlay));
        // A status query while paused must leave the service running.
        controller.withIntent(new Intent(SR + "ACTION_QUERY_STATUS")).startCommand(0, 2);
        assertFalse(shadowOf(recorder).isStoppedBySelf()); // a paused recording goes on
        // A second click resumes, and the button text returns to the pause label.
        notification(recorder).findViewById(R.id.btnPlay).performClick();
        idle();
        assertEquals(pause, text(notification(recorder), R.id.txtPlay));

        // Stopping passes through the record screen: building the activity it opens is what
        // produces the ACTION_STOP start read next.
        notification(recorder).findViewById(R.id.btnStop).performClick();
        Robolectric.buildActivity(TransparentScreenRecordActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(SR + "ACTION_STOP", stop.getAction());
        // Delivered as start id 3, after the start (1) and the status query (2).
        controller.withIntent(stop).startCommand(0, 3);
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the saved video.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(video.getPath(), scan.getData().getPath());
        assertEquals("Screen Recorder is saved : " + video.getPath(), ShadowToast.getTextOfLatestToast());
        // After saving, the service opens the video for viewing as video/mp4.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(Uri.fromFile(video), play.getData());
        assertTrue(shadowOf(recorder).isStoppedBySelf());
        // The proxy logged a "stop" call, so the capture session was ended too.
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void refusedConsentClosesWithoutRecording() {
        // With the permission already granted, setup skips the request and goes straight to the
        // consent request.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        TransparentScreenRecordActivity activity = openRecordScreen();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10054, capture.requestCode);
        // Refusal returns RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchWhileRecordingStopsIt() {
        // A running-service list holding the recorder's component makes the record screen treat a
        // recording as under way.
        ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
        recording.service = new ComponentName(app, ScreenRecorderService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(recording));
        TransparentScreenRecordActivity activity = openRecordScreen();
        assertEquals(SR + "ACTION_STOP", shadowOf(app).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
        // No consent is asked when the launch only stops a recording.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void blockedPermissionOpensSettingsDialog() {
        // Asked once and refused: the screen closes. Next time (no rationale) it is blocked for good.
        TransparentScreenRecordActivity first = openRecordScreen();
        // Result code -1 is the denied value, so the first refusal just closes the screen.
        first.onRequestPermissionsResult(123, new String[]{RECORD_AUDIO}, new int[]{-1});
        assertTrue(first.isFinishing());
        ResolveInfo settings = new ResolveInfo(); // the device's Settings app shows app details
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = settings.activityInfo.name = "com.android.settings";
        // This registration lets the app-details settings intent for this package, with the
        // default category, resolve to an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName())).addCategory(Intent.CATEGORY_DEFAULT), settings);
        TransparentScreenRecordActivity blocked = openRecordScreen();
        // On the second open nothing is requested; the screen shows the settings dialog instead.
        assertNull(shadowOf(blocked).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.grant_record_audio_storage), shadowOf(dialog).getMessage().toString());
        // Cleared so the next started activity is the one launched by the dialog's positive
        // button.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        assertTrue(blocked.isFinishing());
    }

    @Test
    public void mainOptionRowsSetTheNextRecording() throws Exception {
        // A fresh Main shows the defaults 1080P, 8 Mbps and 25 FPS, which pick checks before
        // changing them.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        pick(main, R.id.row_resolution, R.id.summary_resolution, "1080P", "720P");
        pick(main, R.id.row_bit_rate, R.id.summary_bit_rate, "8 Mbps", "4 Mbps");
        pick(main, R.id.row_frame_rate, R.id.summary_frame_rate, "25 FPS", "30 FPS");
        // A second Main shows the saved choice, so the options persist across activities.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("720P", text(again.getWindow().getDecorView(), R.id.summary_resolution));
        // A recording started now uses the saved 720P, 4 Mbps and 30 FPS options.
        ShadowMediaRecorder media = startRecorder();
        // 470*720/320 = 1057.5 -> 1057, made even.
        assertEquals(720, media.getVideoWidth());
        assertEquals(1058, media.getVideoHeight());
        // 720*1058*4 = 3,047,040.
        assertEquals(720 * 1058 * 4, media.getVideoEncodingBitRate());
        assertEquals(30, media.getVideoFrameRate());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRecordingKeepsTheOptionOnTheShortSide() throws Exception {
        // Saves the resolution option 480 directly, skipping the Main dialog.
        EventPrefs.putInt(EventPrefs.KEY_RESOLUTION, 480, app);
        ShadowMediaRecorder media = startRecorder();
        assertEquals(706, media.getVideoWidth()); // 470*480/320
        // In landscape the short side is the height, so it gets the option value.
        assertEquals(480, media.getVideoHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotBelow28SavesOneFrameAsPng() throws Exception {
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // This screen asks for capture consent with request code 10055.
        assertEquals(10055, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        // Advances the main looper 500 ms so the virtual display exists before the test draws into
        // its surface.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The system mirrors a green frame (Robolectric's software canvas on a surface has no pixels).
        Surface surface = ((VirtualDisplay) field(activity, "virtualDisplay")).getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        // The activity finishes once the frame is saved.
        waitFor(activity::isFinishing, 3000);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File png = new File(scan.getData().getPath());
        assertTrue(png.getName(), png.getName().matches("screenshot_\\d+\\.png"));
        // The PNG is written under the app's external files directory.
        assertTrue(png.getPath().startsWith(app.getExternalFilesDir(null).getPath()));
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved frame is as wide as the 320-pixel screen.
        assertEquals(320, saved.getWidth());
        assertEquals(Color.GREEN, saved.getPixel(10, 10));
        assertEquals(app.getString(R.string.screenshot_saved, png.getPath()), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens an option row's dialog, checks that the radio of the current choice `was` is checked,
     * clicks the radio of `choose`, and expects the summary to change only after btnCancel closes
     * the dialog.
     */
    private void pick(Main main, int row, int summary, String was, String choose) {
        main.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // The ListView builds no item views until populated, and findItemContainingText needs
        // them.
        shadowOf(list).populateItems();
        assertTrue(((CompoundButton) shadowOf(list).findItemContainingText(was).findViewById(R.id.radio_btn)).isChecked());
        shadowOf(list).findItemContainingText(choose).findViewById(R.id.radio_btn).performClick();
        assertEquals(was, text(main.getWindow().getDecorView(), summary)); // saved only when it closes
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(choose, text(main.getWindow().getDecorView(), summary));
    }

    private TransparentScreenRecordActivity openRecordScreen() {
        return Robolectric.buildActivity(TransparentScreenRecordActivity.class).setup().get();
    }

    private ShadowMediaRecorder startRecorder() throws Exception {
        // Builds the same start intent the record screen sends after consent, skipping the
        // countdown so options can be checked directly.
        Intent start = new Intent().setAction(SR + "ACTION_START")
                .putExtra(SR + "EXTRA_RESULT_CODE", Activity.RESULT_OK).putExtras(consent());
        ScreenRecorderService recorder = Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1).get();
        return shadowOf((MediaRecorder) field(recorder, "mediaRecorder"));
    }

    private View notification(ScreenRecorderService recorder) {
        return shadowOf(recorder).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException or NullPointerException if the id is missing or is not a
        // TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The consent result: the screen-capture token the system hands back. */
    private Intent consent() {
        // The Binder acts as the projection token; attachInterface makes queryLocalInterface
        // return the proxy, so code converting the binder to IMediaProjection gets it in-process.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> {
                    projectionCalls.add(m.getName());
                    Class<?> r = m.getReturnType();
                    // Replies with the token for asBinder-style IBinder returns, false for
                    // booleans, 0 for ints and null otherwise, so any call succeeds.
                    return r == IBinder.class ? token : r == boolean.class ? false : r == int.class ? 0 : null;
                }), IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The consent result carries the token under this extra key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * Polls every 20 ms, idling the main looper between checks, and fails with "timed out" once
     * the wall-clock deadline passes.
     */
    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
