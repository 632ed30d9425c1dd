package app.system;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Class to switch on/off, open wifi settings,...
 * From Api Level 29 (Q) the wifi cannot be switched directly, the wifi panel is opened instead
 */
public class WifiController {

    private Context context;
    private WifiManager wifiManager;


    public WifiController(Context context) {
        this.context = context;
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * Open wifi settings (the wifi panel from API 29)
     */
    public void openWifiSettings() {

        Intent panelIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The flag is needed because the context may not be an Activity, and starting an
            // activity from another kind of context requires a new task.
            panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
            panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(panelIntent);
    }


    /**
     * Returns the current state of the wifi: 1 if enabled, 0 otherwise
     */
    public int isEnabled() {
        // Returns an int, not a boolean.
        if (wifiManager.isWifiEnabled())
            return 1;
        else
            return 0;
    }


    /**
     * Change state of the wifi
     * @param value 0:disable, any other value:enable
     */
    public void setEnabled(int value) {
        // From API 29 apps can no longer switch wifi directly, so the panel is opened and the user
        // chooses; value is ignored there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            wifiManager.setWifiEnabled(value != 0);
        } else {
            openWifiSettings();
        }
    }

}
