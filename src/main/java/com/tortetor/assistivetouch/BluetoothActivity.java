/*
 * Toggles Bluetooth through the system's enable or disable request dialog and closes once the
 * dialog returns. On API 31 and above it first checks for the BLUETOOTH_CONNECT permission and
 * asks for it through a launcher registered in the constructor. A denial closes the screen.
 */
package com.tortetor.assistivetouch;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.tortetor.util.AppUtils;

public final class BluetoothActivity extends AppCompatActivity {
    private BluetoothAdapter bluetoothAdapter;
    private final ActivityResultLauncher<String> permissionLauncher;
    private static final void onPermissionResult(BluetoothActivity activity, Boolean isGranted)
	{
        if (isGranted) {
            activity.requestBluetooth();
        } else {
			AppUtils.log("request permission denied, finish()");
            activity.finish();
        }

    }

    /**
     * Returns with no action if the permission is missing. Otherwise an enabled adapter leads to
     * the disable request, and a disabled or absent adapter leads to the enable request, both
     * under request code 123.
     */
    private final void requestBluetooth()
	{
	    if(!AppUtils.hasBluetoothPermission(this))
		{
			return ;
		}
        BluetoothAdapter adapter = this.bluetoothAdapter;
        boolean isEnabled;
        if (adapter != null && adapter.isEnabled()) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        if (isEnabled) {
            try 
			{
                this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE"), 123);
				
            }
			catch (Exception e)
			{
				// No result comes back, so the screen closes here.
				this.finish();
            }
        } else {
            this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 123);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is a cancel and is only logged; the screen closes for every result of this
        // request.
        if (requestCode == 123) 
		{
            if (resultCode == 0)
			{
				AppUtils.log("request enable Bluetooth, finish()");
			}
				
            this.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bluetooth);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.getIntent().getBooleanExtra("ISENABLE", false);
		// Below API 31 nothing is requested here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
		{
			if(AppUtils.hasBluetoothPermission(this))
			{
				this.requestBluetooth();
			}
			else
			{
				permissionLauncher.launch("android.permission.BLUETOOTH_CONNECT");
			}
		}
    }
    public BluetoothActivity() {
        BluetoothActivity activity = this;
        // Registration happens at construction because the result launcher must be registered
        // before the activity is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> onPermissionResult(activity, isGranted));
    }
}
