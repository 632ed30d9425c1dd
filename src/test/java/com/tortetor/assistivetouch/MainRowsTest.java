/*
 * Robolectric tests that tap rows in Main and the buttons of the dialogs those rows open. They
 * then check the device-admin state, the started intent or the dialog. JUnit makes a new instance
 * for each test, so every test gets its own Main, DevicePolicyManager and admin component. tap()
 * clicks a row, presses the given button and idles the main looper so click handlers finish before
 * the asserts.
 */
package com.tortetor.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.tortetor.service.LockAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppConstants;

/** Main's deactivate, uninstall and companion-app rows. */
@RunWith(RobolectricTestRunner.class)
public class MainRowsTest {
    /**
     * Built in a field initializer, so each test method starts with a fresh, fully set-up Main.
     */
    private final Main main = Robolectric.buildActivity(Main.class).setup().get();
    private final DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(main, LockAdminReceiver.class);

    @Test
    public void deactivateOkRemovesTheDeviceAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);
        // Cancel leaves the admin active; only OK removes it.
        tap(R.id.row_deactivate, R.id.btCancel);
        assertTrue(dpm.isAdminActive(admin));
        tap(R.id.row_deactivate, R.id.btOK);
        assertFalse(dpm.isAdminActive(admin));
        // OK also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uninstallOkRemovesTheAdminThenUninstalls() {
        shadowOf(dpm).setActiveAdmin(admin);
        // OK removes the admin before uninstalling; the delete intent then targets this package.
        tap(R.id.row_uninstall, R.id.btOK);
        assertFalse(dpm.isAdminActive(admin));
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + main.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void missingCompanionOffersItsStorePage() {
        // Button 0 presses nothing, so the dialog is returned still open. The companion app is not
        // installed, so the row shows the download prompt.
        Dialog dialog = tap(R.id.row_control_center, 0);
        assertEquals(main.getString(R.string.str_download_content), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link uses the market scheme with the control-center package id.
        assertEquals("market://details?id=" + AppConstants.CONTROL_CENTER_PACKAGE, store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installedCompanionOpensItself() throws Exception {
        // Installs the launcher package with one MAIN and LAUNCHER activity, Home, so Main finds
        // the app installed and can launch it.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = AppConstants.LAUNCHER_PACKAGE;
        shadowOf(main.getPackageManager()).installPackage(launcher);
        ComponentName home = new ComponentName(AppConstants.LAUNCHER_PACKAGE, AppConstants.LAUNCHER_PACKAGE + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(home, filter);
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.row_launcher).performClick();
        assertEquals(home, shadowOf(main).getNextStartedActivity().getComponent());
        // The latest dialog is unchanged, so no download prompt was shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Taps a row, then (when given) a button of the dialog it opened. */
    private Dialog tap(int row, int button) {
        main.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A zero button skips the press and leaves the dialog open.
        if (button != 0) {
            dialog.findViewById(button).performClick();
        }
        // Idling runs anything the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
