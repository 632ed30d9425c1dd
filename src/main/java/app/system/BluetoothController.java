package app.system;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tortetor.assistivetouch.BluetoothActivity;

/**
 * Bluetooth (action 1007). From API 31 (S) apps can no longer switch the adapter directly;
 * BluetoothActivity asks the system to do it instead.
 */
public class BluetoothController {

    private Context context;
    private BluetoothAdapter adapter;

    public BluetoothController(Context context) {
        this.context = context;
        // null on devices without Bluetooth
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Returns 1 if Bluetooth is on, 0 otherwise (or when there is no adapter)
     */
    public int getBluetoothState() {
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }

    public boolean canToggleDirectly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    public void toggle() {
        if (canToggleDirectly()) {
            if (adapter == null)
                return;
            if (adapter.isEnabled())
                adapter.disable();
            else
                adapter.enable();
        } else {
            Intent intent = new Intent(context, BluetoothActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
