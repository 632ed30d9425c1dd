package app.system;

import android.content.Context;
import android.provider.Settings;

/**
 * Auto-rotate (action 1008). Writing needs the write-settings permission, which WriteSettingHelper
 * asks for first.
 */
public class RotationController {

    private Context context;

    public RotationController(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 if the screen rotates automatically, 0 if rotation is locked
     */
    public int getSettingState() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * @param value 1: auto-rotate, 0: locked
     */
    public void applySettingState(int value) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, value);
    }

}
