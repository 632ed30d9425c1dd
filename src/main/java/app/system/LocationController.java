package app.system;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Location state and settings. Apps cannot switch location themselves, so the toggle opens the
 * settings screen.
 */
public class LocationController {

    private Context context;

    public LocationController(Context context) {
        this.context = context;
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns 1 if location is on, 0 otherwise
     */
    public int getLocationState() {
        boolean enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            enabled = locationManager.isLocationEnabled();
        } else {
            // LOCATION_MODE is deprecated from API 28, where LocationManager answers instead.
            enabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
        return enabled ? 1 : 0;
    }

}
