/*
 * Base activity that asks for microphone access and, where storage is not scoped, write access to
 * external storage, recording in EventPrefs which permissions were already requested. Permissions
 * the system can still prompt for go through requestPermissions with request code 123, whose
 * result a subclass handles. Permissions it will no longer prompt for lead to a dialog that sends
 * the user to the app's settings page, and either dialog button finishes the activity.
 */
package com.tortetor.assistivetouch;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tortetor.util.AppUtils;
import com.tortetor.util.EventPrefs;

import java.util.ArrayList;

public class PermissionActivity extends AppCompatActivity {

	Dialog permissionDialog;

	/**
	 * Does nothing below Android M or when both permissions are already held.
	 */
	public void requestRequiredPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			ArrayList<String> permissionToRequests = new ArrayList<>();

			boolean audioBlocked = false;
			boolean storageBlocked = false;

			// A permission is requested when the system would show a rationale or when the app has
			// never asked before. A denied permission that passes neither test counts as blocked,
			// because the system prompt would no longer appear. Example: audio denied, asked flag
			// set and rationale false gives audioBlocked true.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
					(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || !EventPrefs.getBoolean(this, EventPrefs.RECORD_AUDIO_ASKED))) {
				permissionToRequests.add(Manifest.permission.RECORD_AUDIO);
				EventPrefs.putBoolean(this, EventPrefs.RECORD_AUDIO_ASKED, true);
			} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				audioBlocked = true;

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
					(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !EventPrefs.getBoolean(this, EventPrefs.WRITE_STORAGE_ASKED))) {
				// Under scoped storage the write permission is neither requested nor reported as
				// blocked, but its asked flag is still set.
				if (!AppUtils.isScopedStorage())
					permissionToRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				EventPrefs.putBoolean(this, EventPrefs.WRITE_STORAGE_ASKED, true);
			} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (!AppUtils.isScopedStorage())
					storageBlocked = true;
			}


			String[] permissions = new String[permissionToRequests.size()];
			permissionToRequests.toArray(permissions);
			// When one permission is requested and the other is blocked, both the system prompt
			// and the settings dialog appear. When nothing is requested and nothing is blocked, it
			// returns without showing anything.
			if (permissionToRequests.size() > 0) {
				ActivityCompat.requestPermissions(this, permissions, 123);
				if (!audioBlocked && !storageBlocked) {
					return;
				}
			} else if (!storageBlocked && !audioBlocked) {
				return;
			}
			showPermissionDialog(storageBlocked, audioBlocked);
		}
	}

	/**
	 * The dialog is built once and kept in permissionDialog, so its message comes from the flags
	 * of the first call and later calls only show it again. Storage alone selects
	 * grant_write_storage, both flags select the combined text, and any other case selects
	 * grant_record_audio_storage.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void showPermissionDialog(boolean isWriteExternal, boolean isAudio) {
		if (this.permissionDialog == null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage((isWriteExternal && isAudio) ? R.string.grant_write_storage_and_record_audio : isWriteExternal ? R.string.grant_write_storage : R.string.grant_record_audio_storage);
			adb.setPositiveButton("Grant", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Checks that some activity handles the settings Intent before starting it,
					// and shows a toast otherwise; the activity finishes in both cases.
					if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
						startActivity(intent);

					} else {
						Toast.makeText(getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
					}
					PermissionActivity.this.finish();
				}
			});
			// Not cancelable, so Back or an outside tap cannot dismiss it; only the two buttons
			// close it.
			adb.setCancelable(false);
			adb.setNegativeButton("Cancel", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PermissionActivity.this.finish();
				}
			});
			this.permissionDialog = adb.create();
		}
		this.permissionDialog.show();
	}
}
