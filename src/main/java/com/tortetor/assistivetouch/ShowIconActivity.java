/*
 * Restarts EasyTouchService in the foreground with its start action and then finishes at once, so
 * nothing is shown.
 */
package com.tortetor.assistivetouch;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tortetor.service.EasyTouchService;

/**
 * Opened from the "hidden" notice: puts the chathead back on screen and closes.
 */
public class ShowIconActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, EasyTouchService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        // ContextCompat uses startForegroundService on Android 8 and later and startService below
        // that.
        ContextCompat.startForegroundService(this, intent);
        finish();
    }
}
