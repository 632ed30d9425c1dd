/*
 * Accessibility service that turns action strings into system global actions: back, recents,
 * notifications, screenshot and the power dialog. A static instance is set in onCreate,
 * onServiceConnected, onStartCommand and each accessibility event, and cleared in onInterrupt and
 * onUnbind, so getInstance can return null whenever the service is not running or bound. Actions
 * arrive either through performAction on that instance or as the action of an intent delivered to
 * onStartCommand.
 */
package com.tortetor.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.tortetor.util.AppUtils;

public class MyAccessServices extends AccessibilityService {

    public static MyAccessServices instance;

    public static MyAccessServices getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        instance = this;
        AppUtils.log("onAccessibilityEvent");
    }

    /**
     * Unrecognised strings are ignored; back waits 150 ms and the screenshot 180 ms before
     * running, while the others run at once.
     */
    public void performAction(String action) {

        AppUtils.log("Accessibility performAction :" + action);

        if (action.equals("com.tortetor.assistivetouch_ACTION_BACK")) {
            new Handler().postDelayed(() -> performGlobalAction(GLOBAL_ACTION_BACK), 150L);
        } else if (action.equals("com.tortetor.assistivetouch_ACTION_RECENT_APP")) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        }
        else if (action.equals("com.tortetor.assistivetouch_ACTION_NOTIFICATION")) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        } else if (action.equals("com.tortetor.assistivetouch_ACTION_TAKE_SCREENSHOT")) {
            new Handler().postDelayed(() -> performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT), 180L);
        } else if (action.equals("com.tortetor.assistivetouch_ACTION_POWER")) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
    }

    @Override
    public void onInterrupt() {

        AppUtils.log("Accessibility onInterrupt");
        instance = null;
    }

    @Override
    protected void onServiceConnected() {

        super.onServiceConnected();
        AppUtils.log("Accessibility connected");
        instance = this;
    }

    @Override
    public void onCreate() {

        AppUtils.log("Accessibility oncreate");
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppUtils.log("Accessibility onStartCommand");
        if (intent != null && intent.getAction() != null) {
            performAction(intent.getAction());
        }
        instance = this;
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the check above tolerates.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        AppUtils.log("Accessibility onUnbind");
        instance = null;
        return super.onUnbind(intent);
    }

}
