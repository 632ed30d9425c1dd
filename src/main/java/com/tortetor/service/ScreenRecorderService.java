/*
 * Records the screen to an MP4 file as a foreground Android service, using MediaProjection, a
 * VirtualDisplay and MediaRecorder. Intents sent to onStartCommand drive the session: start gets a
 * projection from the intent's result code, and prepareRecording sizes the recorder and mirrors
 * the screen into its surface. A timer thread counts seconds and redraws the ongoing notification,
 * whose buttons send pause or resume broadcasts to the inner receiver and stop through an
 * activity. stopRecording finishes the file, has the media scanner index it, releases everything
 * and ends the service. startRecording and stopRecording hold the static LOCK, while the timer
 * thread reads mediaRecorder, recording and elapsedMillis without it.
 */
package com.tortetor.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tortetor.assistivetouch.R;
import com.tortetor.assistivetouch.TransparentScreenRecordActivity;
import com.tortetor.util.AppUtils;
import com.tortetor.util.EventPrefs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScreenRecorderService extends Service {

    /**
     * Command actions for onStartCommand; ACTION_PAUSE and ACTION_RESUME are also the broadcast
     * actions the notification buttons send to NotificationControlReceiver.
     */
    private static final String ACTION_START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private static final String ACTION_STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
    private static final String ACTION_PAUSE = "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE";
    private static final String ACTION_RESUME = "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME";
    private static final String ACTION_QUERY_STATUS = "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS";
    private static final String EXTRA_RESULT_CODE = "com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE";

    /**
     * Static, so every instance shares it; it keeps a start and a stop from interleaving their
     * changes to the recorder fields.
     */
    private static final Object LOCK = new Object();
    /**
     * Non-null means a session exists; onStartCommand, startRecording and the timer loop all use
     * it as the test for an active recording, paused or not.
     */
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    /**
     * Set in onCreate and cleared in onDestroy; the projection callback compares it so that a
     * destroyed instance does not react.
     */
    private ScreenRecorderService instance;
    private String outputPath;

    private MediaProjectionManager projectionManager;
    /**
     * Set only after prepareRecording returns, so an onStop delivered while the recorder is still
     * being set up does not trigger stopRecording.
     */
    private boolean projectionActive;
    /**
     * Set by the stop action; when true, stopRecording also opens the saved video in a viewer.
     */
    public boolean stopRequested;

    /**
     * Runs when the system or user ends the projection; the checks limit the stop to a live
     * instance whose startup has finished.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();

            if (instance != null && instance == ScreenRecorderService.this && projectionActive) {
                stopRecording();
            }
        }
    };

    /**
     * True from start or resume until pause or release; the timer redraws the notification only
     * while it is true.
     */
    private boolean recording = false;

    /**
     * Needs API 26 for NotificationChannel, so callers check the SDK first. Creating a channel
     * whose ID already exists does not add a second one, so calling this on every notification is
     * allowed.
     */
    public static String createNotificationChannel3(Context context) {
        String NOTIFICATION_CHANNEL_ID = "screen_recording";
        String channelName = "Screen Recorder Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * MediaRecorder.pause exists only from API 24; below that the method does nothing and
     * recording stays true. A null recorder is a no-op, and any exception from pause ends the
     * whole session.
     */
    private void pauseRecording() {
        try {
            if (mediaRecorder != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.pause();
                    recording = false;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.e("ScreenRecorderService", "pauseScreenRecord exception");
            stopRecording();
        }
    }

    /**
     * Scales the short side to the resolution preference and keeps the aspect ratio. Landscape
     * 2400x1080 with preference 720 gives maxW = 2400*720/1080 = 1600, so 1600x720. Portrait
     * 1080x2400 with 725 gives maxH = 1740000/1080 = 1611 by integer division. The check below
     * then evens it to 726x1612. The fallback to native size applies only when the scaled long
     * side would come out shorter than the short side.
     */
    private void prepareRecording(MediaProjection projection) {
        int width;
        int height;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (screenWidth > screenHeight) {
                int maxH = EventPrefs.getInt(EventPrefs.KEY_RESOLUTION, 1080, this);
                int maxW = screenWidth * maxH / metrics.heightPixels;
                if (maxH > maxW) {
                    maxW = metrics.widthPixels;
                    maxH = metrics.heightPixels;
                }
                width = maxW;
                height = maxH;
            } else {
                int maxW = EventPrefs.getInt(EventPrefs.KEY_RESOLUTION, 1080, this);
                int maxH = screenHeight * maxW / metrics.widthPixels;
                if (maxH < maxW) {
                    maxW = metrics.widthPixels;
                    maxH = metrics.heightPixels;
                }
                width = maxW;
                height = maxH;
            }
            // the encoder needs even dimensions
            if (width % 2 != 0) {
                width += 1;
            }
            if (height % 2 != 0) {
                height += 1;
            }

            // mkdirs here is not checked; writability is tested next, and an unwritable folder
            // sends the file to Movies/Screen Recorder instead.
            File storingDir = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
            if (!storingDir.exists()) {
                storingDir.mkdirs();
            }

            if (!storingDir.canWrite()) {
                storingDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screen Recorder");
                boolean created = true;
                if (!storingDir.exists()) {
                    created = storingDir.mkdirs();
                }
                // Returning here leaves mediaRecorder null, so no recorder exists and the timer
                // loop ends on its first check.
                if (!created) {
                    Toast.makeText(this, R.string.cannot_record, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The millisecond timestamp keeps names distinct between sessions.
            outputPath = new File(storingDir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

            // MediaRecorder requires this order: sources, then output format, then file, size and
            // encoders, then prepare. A different order throws IllegalStateException, which the
            // catch below turns into a stopped session.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(width, height);

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Microphone audio is AAC at 128 kbps, 44.1 kHz.
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            // The bitrate grows with pixel count: 720x1600 with the default factor 8 gives
            // 1152000*8 = 9216000 bits per second.
            mediaRecorder.setVideoEncodingBitRate(width * height * EventPrefs.getInt(EventPrefs.KEY_BIT_RATE, 8, this));
            mediaRecorder.setVideoFrameRate(EventPrefs.getInt(EventPrefs.KEY_FRAME_RATE, 25, this));

            // With a SURFACE video source, getSurface is valid only after prepare, so the virtual
            // display must be created after this call.
            mediaRecorder.prepare();

            // The virtual display matches the recorder's size and the screen density; AUTO_MIRROR
            // copies the default display into the recorder's input surface.
            virtualDisplay = projection.createVirtualDisplay("MainActivity",
                    width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);

            // Started after the display is attached, so frames are already flowing into the
            // surface.
            mediaRecorder.start();
            recording = true;

        } catch (
                
                Exception e) {
            Log.d("ScreenRecorderService", "prepareRecord :" + e.toString());
            e.printStackTrace();
            // Any setup failure ends the whole session, including stopSelf(). Nothing was recorded,
            // so the recorder goes first and stopRecording reports no saved video.
            releaseResources();
            stopRecording();

        }
    }

    /**
     * Releases in a fixed order: recorder first, with release errors ignored. The callback is
     * unregistered before the projection stops, so its onStop cannot call stopRecording again
     * during teardown. mediaProjection and virtualDisplay keep their references after release.
     */
    private void releaseResources() {
        try {
            recording = false;
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
        }
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
    }

    /**
     * Mirrors pauseRecording: API 24+ only, a no-op without a recorder, and a failing resume stops
     * the session.
     */
    private void resumeRecording() {
        try {
            if (mediaRecorder != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mediaRecorder.resume();
                    recording = true;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            stopRecording();
            Log.e("ScreenRecorderService", "resumeScreenRecord exception");
        }
    }


    /**
     * Does nothing while a recorder already exists. A missing result code reads as 0. When
     * getMediaProjection returns null, the field is cleared and nothing is recorded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecording(Intent intent) {
        synchronized (LOCK) {
            if (mediaRecorder == null) {
                int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
                MediaProjection projection = projectionManager.getMediaProjection(resultCode, intent);

                this.mediaProjection = projection;
                if (projection != null) {
                    // Android 14 refuses a capture with no callback registered.
                    projection.registerCallback(projectionCallback, null);
                    prepareRecording(projection);
                    projectionActive = true;
                }
            }
        }
    }

    /**
     * setDataAndType sets the URI and MIME type together, because Intent.setType alone would clear
     * the data. Any failure to start a viewer, such as no app for video/mp4, is only logged.
     */
    private void openVideo(String path) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
            viewIntent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
        } catch (Exception e) {
            Log.d("ScreenRecorderService", "openVideo :" + e.toString());
        }
    }

    /**
     * The output path is captured only while a recorder exists, so a repeat call reports nothing.
     * If stop throws, for example when almost nothing was captured, the error is logged and the
     * save steps still run.
     */
    private void stopRecording() {
        synchronized (LOCK) {
            String outputFile = null;
            if (mediaRecorder != null) {
                outputFile = outputPath;
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    Log.d("ScreenRecorderService", "stopScreenRecord ex:" + e.toString());
                }
            }

            if (outputFile != null) {
                File file = new File(outputFile);
                Uri uri = Uri.fromFile(file);
                // Asks the media scanner to index the file so gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Toast.makeText(this, "Screen Recorder is saved : " + outputFile, Toast.LENGTH_SHORT).show();
                if (stopRequested) {
                    openVideo(outputFile);
                }
            }

            // Released inside the lock so a concurrent start sees either the old recorder or null,
            // never a half-released one.
            releaseResources();
        }

        // Runs outside the lock. Removes the foreground notification, cancels it by the same ID
        // startForeground used, and clears the manager so a second call skips the cancel.
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancel(R.string.app_name);
            notificationManager = null;
        }
        stopSelf();
    }

    /**
     * Written only by the timer thread and read by showNotification. A new service instance starts
     * at 0.
     */
    private long elapsedMillis = 0L;

    /**
     * The thread ticks once a second while a recorder exists and stops at the first tick after
     * mediaRecorder becomes null. The counter advances even while paused, but the notification is
     * redrawn only while recording is true. An interrupt is logged and the loop continues.
     */
    private void startTimer() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mediaRecorder != null) {
                        try {
                            Thread.sleep(1000);
                            if (mediaRecorder != null) {
                                elapsedMillis += 1000;

                                if (recording == true) {
                                    showNotification(getResources().getText(R.string.txt_screen_recording_notification_title), false);

                                }
                            } else
                                return;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception exxx) {
                }


            }
        });

        t.start();
    }

    private boolean isRecording() {
        return recording;
    }

    /**
     * Cleared by stopRecording, which makes later cancel attempts no-ops.
     */
    public NotificationManager notificationManager;
    private RemoteViews notificationViews;

    /**
     * Shared by showNotification and the receiver and created once, so each rebuild overwrites the
     * same builder. The content title and ticker set by showNotification persist into the
     * receiver's versions.
     */
    public NotificationCompat.Builder notificationBuilder;


    /**
     * Rebuilds the whole notification on every call. Stop opens TransparentScreenRecordActivity
     * with ACTION_STOP in its "action" extra, and the play button sends ACTION_PAUSE to this
     * package only.
     */
    public void showNotification(CharSequence text, boolean isFirst) {
        String NOTIFICATION_CHANNEL_ID = "";
        // Below API 26 the channel ID stays empty, and the compat builder does not use it there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel3(this);
        }
        notificationViews = new RemoteViews(getPackageName(), R.layout.noti_screen_recording_layout);
        Intent intent = new Intent(this, TransparentScreenRecordActivity.class);
        intent.putExtra("action", ACTION_STOP);
        PendingIntent stopRecordingIntent;
        // FLAG_IMMUTABLE is available from API 23; both PendingIntents use request code 0 without
        // clashing, since one targets an activity and the other a broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopRecordingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopRecordingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        PendingIntent playIntent;

        notificationViews.setTextViewText(R.id.txtStatus, text);
        // Treats the elapsed milliseconds as a UTC instant so HH:mm:ss reads as a duration:
        // 3725000 ms gives 01:02:05. It wraps to 00 after 24 hours.
        Date date = new Date(elapsedMillis);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);

        final Intent intent2 = new Intent();
        intent2.setAction(ACTION_PAUSE);
        intent2.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playIntent = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
        } else {
            playIntent = PendingIntent.getBroadcast(this, 0, intent2, 0);
        }
        notificationViews.setTextViewText(R.id.time, dateFormatted);

        notificationViews.setTextViewText(R.id.txtPlay, getResources().getText(R.string.txt_screen_recording_notification_action_pause));
        notificationViews.setTextViewText(R.id.txtStop, getResources().getText(R.string.txt_stop));
        notificationViews.setOnClickPendingIntent(R.id.btnPlay, playIntent);
        notificationViews.setOnClickPendingIntent(R.id.btnStop, stopRecordingIntent);
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_recording);
        notificationBuilder.setTicker(text);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(getText(R.string.app_name));
        notificationBuilder.setCustomContentView(notificationViews);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        Notification notification = notificationBuilder.build();

        // Reusing one ID makes each call replace the notification in place while keeping the
        // service in the foreground.
        startForeground(R.string.app_name, notification);
    }

    private NotificationControlReceiver receiver;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The foreground notification is posted here, before any start command requests a projection,
     * which newer Android requires for screen capture. Language is applied first so the text
     * resources resolve in the chosen locale.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.applyLanguage(this);
        instance = this;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        showNotification(getResources().getText(R.string.txt_screen_recording_notification_title), true);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_RESUME);
        intentFilter.addAction(ACTION_PAUSE);

        receiver = new NotificationControlReceiver(this);
        // RECEIVER_NOT_EXPORTED, needed from API 33, limits delivery to this app, matching the
        // setPackage calls on the button intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * Drops the receiver registered in onCreate and stops a projection that is still held. Nulling
     * mediaRecorder makes the timer thread exit at its next tick.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        instance = null;
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
        }

        mediaRecorder = null;
        mediaProjection = null;
    }

    /**
     * A null intent, such as a sticky restart, gives an empty action and leads to stopRecording
     * with START_NOT_STICKY. A start action passes the empty check but matches no branch below, so
     * it returns START_STICKY. Pause and resume can also arrive here as commands rather than
     * broadcasts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.applyLanguage(this);
        boolean isRecordingStarted = false;
        String action = intent != null ? intent.getAction() : "";
        if (ACTION_START.equals(action)) {
            // A start while a recorder runs keeps its one timer.
            boolean idle = mediaRecorder == null;
            startRecording(intent);
            if (idle) startTimer();
            isRecordingStarted = true;
        }
        if (!TextUtils.isEmpty(action)) {

            if (ACTION_STOP.equals(action)) {
                stopRequested = true;
                stopRecording();
                return START_NOT_STICKY;
            } else if (ACTION_QUERY_STATUS.equals(action)) {
                // A status query with no active recording shuts the idle service down. A paused
                // recording is still active.
                if (mediaRecorder == null) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
            } else if (ACTION_PAUSE.equals(action)) {
                pauseRecording();
            } else if (ACTION_RESUME.equals(action)) {
                resumeRecording();
            }
        } else if (!isRecordingStarted) {
            stopRecording();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /**
     * Swaps the play button between pause and resume on each click. The pause branch points it at
     * an ACTION_RESUME broadcast with a play icon, and the resume branch does the reverse. Because
     * the timer skips redraws while paused, the Resume layout stays up until resume.
     */
    public class NotificationControlReceiver extends BroadcastReceiver {
        private ScreenRecorderService service;

        public NotificationControlReceiver(ScreenRecorderService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.applyLanguage(context);
            if (intent == null || intent.getAction() == null)
                return;
            String NOTIFICATION_CHANNEL_ID = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NOTIFICATION_CHANNEL_ID = createNotificationChannel3(context);
            }
            // A fresh layout with no time text, so the layout's default time shows until the
            // timer's next redraw, which happens only while recording.
            RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.noti_screen_recording_layout);
            Intent intent1 = new Intent(context, TransparentScreenRecordActivity.class);
            intent1.putExtra("action", ACTION_STOP);
            PendingIntent stopRecordingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stopRecordingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            } else {
                stopRecordingIntent = PendingIntent.getActivity(context, 0, intent1, 0);
            }

            PendingIntent playIntent;
            final Intent intent2 = new Intent();
            intent2.setPackage(context.getPackageName());

            if (intent.getAction().equals(ACTION_PAUSE)) {
                Log.d("ScreenRecorderService", "intent2.getAction():" + intent.getAction());
                if (service != null)
                    service.pauseRecording();
                intent2.setAction(ACTION_RESUME);

                //notification ui
                notificationView.setImageViewResource(R.id.imgPlay, R.drawable.ic_media_play_light);
                notificationView.setTextViewText(R.id.txtPlay, context.getResources().getText(R.string.resume));
                CharSequence text = context.getResources().getText(R.string.txt_screen_recording_notification_action_pause);
                notificationView.setTextViewText(R.id.txtStatus, text);
            } else if (intent.getAction().equals(ACTION_RESUME)) {
                Log.d("ScreenRecorderService", "intent2.getAction():" + intent.getAction());
                if (service != null)
                    service.resumeRecording();
                intent2.setAction(ACTION_PAUSE);

                //notification ui
                notificationView.setImageViewResource(R.id.imgPlay, R.drawable.ic_media_pause_light);
                notificationView.setTextViewText(R.id.txtPlay, context.getResources().getText(R.string.txt_screen_recording_notification_action_pause));
                CharSequence text = context.getResources().getText(R.string.txt_screen_recording_notification_title);
                notificationView.setTextViewText(R.id.txtStatus, text);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                playIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
            } else {
                playIntent = PendingIntent.getBroadcast(context, 0, intent2, 0);
            }
            notificationView.setOnClickPendingIntent(R.id.btnPlay, playIntent);
            notificationView.setOnClickPendingIntent(R.id.btnStop, stopRecordingIntent);

            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_recording);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setCustomContentView(notificationView);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setShowWhen(true);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            Notification notification = notificationBuilder.build();

            // Calls the outer service's startForeground with the shared ID, replacing the current
            // notification.
            startForeground(R.string.app_name, notification);

        }
    }

}
