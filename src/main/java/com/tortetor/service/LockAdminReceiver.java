package com.tortetor.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin (policy res/xml/device_admin.xml, force-lock), used to lock the screen.
 */
public class LockAdminReceiver extends DeviceAdminReceiver {
}
