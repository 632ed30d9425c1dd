/*
 * Toggles screen recording from a transparent activity. If ScreenRecorderService is running, or
 * the launching Intent carries an action extra, it sends the stop action and closes. Otherwise it
 * obtains microphone and storage permission through PermissionActivity and asks the system for
 * screen-capture consent. It then shows a three-second countdown and starts the service with the
 * consent result.
 */
package com.tortetor.assistivetouch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortetor.service.ScreenRecorderService;
import com.tortetor.util.AppUtils;

public class TransparentScreenRecordActivity extends PermissionActivity {
    MediaProjectionManager projectionManager;
    /**
     * Shared with CountdownTask's worker thread, which decrements it, and with CountdownTickTask
     * on the UI thread, which reads it; it must start at the number shown in onActivityResult.
     */
    int countdownSeconds = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10054 is the screen-capture request made below; a refusal or any other result closes the
        // activity.
        if (requestCode == 10054 && resultCode == RESULT_OK) {
            final TextView counterView = findViewById(R.id.txtCounter);
            counterView.setVisibility(View.VISIBLE);
            // The literal matches the starting countdownSeconds of 3, so the first number shown
            // agrees with the count.
            counterView.setText("3");
            setViewScaleIn(counterView);
            Thread thr = new Thread(new CountdownTask(this, counterView, resultCode, data));
            thr.start();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        boolean isActive = AppUtils.isServiceRunning(ScreenRecorderService.class, this);
        if ((getIntent() != null && getIntent().getStringExtra("action")!=null) || isActive) {
            Intent intent = new Intent(this, ScreenRecorderService.class);
            intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            startService(intent);
            finish();
        } else {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);


            requestRequiredPermissions();
            // Same grant test as in onRequestPermissionsResult: capture consent is asked here only
            // when audio (on M and above) and storage (unless scoped) are already held. Otherwise
            // the permission result or the settings dialog decides what happens next.
            if (!((Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&&!AppUtils.isScopedStorage()))) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 123 && grantResults.length > 0 && grantResults.length == permissions.length) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || AppUtils.isScopedStorage())) {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
                return;
            } else {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
            }
        }
        finish();

    }

    public void setViewScaleIn(final View viewLayout) {


        viewLayout.setVisibility(View.VISIBLE);


        // Grows the view from 30% to full size about its centre over 800 ms, which is shorter than
        // the 1000 ms between ticks, so each run ends before the next starts. Clearing the
        // animation at the end drops the kept end state, which is full size anyway.
        ScaleAnimation upToDown_translate = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        upToDown_translate.setDuration(800);
        upToDown_translate.setFillAfter(true);
        upToDown_translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewLayout.startAnimation(upToDown_translate);

        viewLayout.setFocusable(true);
        viewLayout.setClickable(true);

    }
}
