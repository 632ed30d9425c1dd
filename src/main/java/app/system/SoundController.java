package app.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Sound: the ringer mode (action 1012) and volume up / down (1015, 1016).
 */
public class SoundController {

    private Context context;
    private AudioManager audioManager;

    public SoundController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the ringer mode: 0 silent, 1 vibrate, 2 normal
     */
    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    /**
     * Cycles normal -> vibrate -> silent -> normal. Returns false, after opening the
     * do-not-disturb access screen, when the system refuses the change.
     */
    public boolean toggle() {
        int mode = audioManager.getRingerMode();
        int next = mode == AudioManager.RINGER_MODE_SILENT ? AudioManager.RINGER_MODE_NORMAL : mode - 1;
        // From API 23 silent mode is do-not-disturb, which needs the notification policy access.
        if (next == AudioManager.RINGER_MODE_SILENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            openPolicyAccessSettings();
            return false;
        }
        try {
            audioManager.setRingerMode(next);
            return true;
        } catch (SecurityException e) {
            openPolicyAccessSettings();
            return false;
        }
    }

    /**
     * Volume up, with the system volume UI. False when refused.
     */
    public boolean raiseVolume() {
        return adjustVolume(AudioManager.ADJUST_RAISE);
    }

    /**
     * Volume down, with the system volume UI. False when refused.
     */
    public boolean lowerVolume() {
        return adjustVolume(AudioManager.ADJUST_LOWER);
    }

    private boolean adjustVolume(int direction) {
        try {
            // The media stream, not the ring one: lowering the ring volume to zero changes the
            // ringer mode, and the sound item (1012) would no longer show the real mode, as the
            // volume actions do not redraw it.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    private void openPolicyAccessSettings() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
