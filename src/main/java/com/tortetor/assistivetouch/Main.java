/*
 * Home screen activity that controls the floating-button service and the app's settings. The
 * switch starts or stops the service as a foreground service and binds or unbinds it, and onResume
 * rebinds when the service is already running. Theme and colour choices are stored on the
 * application first and then pushed over the binding when one is present. Gesture rows save the
 * chosen action id in the package-named shared preferences. A WRITE_SETTING extra on the launching
 * intent opens the write-settings permission screen, and the deactivate and uninstall dialogs call
 * back here to drop the device admin.
 */
package com.tortetor.assistivetouch;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortetor.billing.BillingDataSource;
import com.tortetor.service.EasyTouchService;
import com.tortetor.service.LockAdminReceiver;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;
import com.tortetor.util.EventPrefs;

import app.data.ActionRegistry;
import app.data.AppConstants;
import app.dialog.ActionSelectDialog;
import app.dialog.BackgroundPickerDialog;
import app.dialog.DeactivateDialog;
import app.dialog.DownloadDialog;
import app.dialog.IconPickerDialog;
import app.dialog.LanguageDialog;
import app.dialog.OptionPickerDialog;
import app.dialog.UninstallDialog;

/**
 * Home screen: the floating button switch and one row per setting.
 */
public class Main extends ServiceBindingActivity implements OverlayCallback {
    private EasyTouchApplication app;
    private Switch floatingSwitch;
    /**
     * Runs on every checked change, including ones made in code, so setSwitchState detaches it to
     * move the switch without starting or stopping the service.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = (button, checked) -> {
        if (checked) {
            startFloatingButton();
        } else {
            stopFloatingButton();
        }
    };

    // Billing's answers turn ads off for an owner and on for a user with no purchase, from the app's start.
    private final BillingDataSource.BillingListener adsListener = new BillingDataSource.BillingListener() {
        @Override
        public void onProductAcknowledged(String sku) {
            AdsUtils.setAdsEnabled(Main.this, false);
        }

        @Override
        public void onPurchaseOwned() {
            AdsUtils.setAdsEnabled(Main.this, false);
        }

        @Override
        public void onNoPurchases() {
            AdsUtils.setAdsEnabled(Main.this, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        setContentView(R.layout.activity_main);
        app = (EasyTouchApplication) getApplication();
        // Billing connects now, so the premium screen finds the plans already loaded.
        BillingDataSource.getInstance(this).addListener(adsListener);

        floatingSwitch = findViewById(R.id.switch_floating);
        floatingSwitch.setOnCheckedChangeListener(switchListener);

        findViewById(R.id.row_display).setOnClickListener(v -> startActivity(new Intent(this, DisplaySettingActivity.class)));
        findViewById(R.id.row_panel).setOnClickListener(v -> startActivity(new Intent(this, PanelSettingActivity.class)));
        findViewById(R.id.row_premium).setOnClickListener(v -> startActivity(new Intent(this, ActivityGoPremium.class)));

        // The index is saved on the application even when no binding exists, so the choice
        // persists; a failed remote call is ignored and the running service keeps its old theme.
        findViewById(R.id.row_theme).setOnClickListener(v -> new IconPickerDialog(this, R.style.MyDialogTheme).setListener(i -> {
            app.setThemeIndex(i);
            if (remoteService != null) {
                try {
                    remoteService.setThemeIndex(i);
                } catch (RemoteException e) {
                }
            }
        }));
        findViewById(R.id.row_color).setOnClickListener(v -> new BackgroundPickerDialog(this, R.style.MyDialogTheme).setListener(i -> {
            // The dialog returns an index into getBackgroundColors(); the colour value itself, not
            // the index, is what gets stored and sent to the service.
            int color = app.getBackgroundColors()[i];
            app.setDisplayColor(color);
            if (remoteService != null) {
                try {
                    remoteService.setDisplayColor(color);
                } catch (RemoteException e) {
                }
            }
        }));

        // Each key names the preference that holds that gesture's action id; the summary shows the
        // current action as soon as the row is set up.
        setupGesture(R.id.row_single_tap, R.id.summary_single_tap, "one_click_gesture");
        setupGesture(R.id.row_double_tap, R.id.summary_double_tap, "double_click_gesture");
        setupGesture(R.id.row_long_press, R.id.summary_long_press, "long_click_gesture");

        findViewById(R.id.row_language).setOnClickListener(v -> {
            LanguageDialog dialog = new LanguageDialog(this);
            // Recreating runs onCreate again on the same intent, which is why handleWriteSetting
            // removes its extra.
            dialog.setListener(() -> recreate());
            dialog.show();
        });

        TextView resolution = findViewById(R.id.summary_resolution);
        TextView bitRate = findViewById(R.id.summary_bit_rate);
        TextView frameRate = findViewById(R.id.summary_frame_rate);
        // When nothing is stored these show 1080P, 8 Mbps and 25 FPS; each picker dialog is given
        // the matching summary view.
        resolution.setText(EventPrefs.getInt(EventPrefs.KEY_RESOLUTION, 1080, this) + "P");
        bitRate.setText(EventPrefs.getInt(EventPrefs.KEY_BIT_RATE, 8, this) + " Mbps");
        frameRate.setText(EventPrefs.getInt(EventPrefs.KEY_FRAME_RATE, 25, this) + " FPS");
        findViewById(R.id.row_resolution).setOnClickListener(v -> new OptionPickerDialog(this, OptionPickerDialog.OptionType.RESOLUTION, resolution));
        findViewById(R.id.row_bit_rate).setOnClickListener(v -> new OptionPickerDialog(this, OptionPickerDialog.OptionType.BIT_RATE, bitRate));
        findViewById(R.id.row_frame_rate).setOnClickListener(v -> new OptionPickerDialog(this, OptionPickerDialog.OptionType.FRAME_RATE, frameRate));

        findViewById(R.id.row_control_center).setOnClickListener(v -> openCompanion(AppConstants.CONTROL_CENTER_PACKAGE));
        findViewById(R.id.row_launcher).setOnClickListener(v -> openCompanion(AppConstants.LAUNCHER_PACKAGE));
        findViewById(R.id.row_deactivate).setOnClickListener(v -> new DeactivateDialog(this, this, R.style.MyDialogTheme));
        findViewById(R.id.row_uninstall).setOnClickListener(v -> new UninstallDialog(this, this, R.style.MyDialogTheme));

        // Called here for a fresh launch and from onNewIntent when an existing instance receives a
        // new intent, so both paths handle the extra.
        handleWriteSetting(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingDataSource.getInstance(this).removeListener(adsListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleWriteSetting(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding only, never starting, so opening the screen does not bring up a stopped service.
        if (AppUtils.isServiceRunning(EasyTouchService.class, this)) {
            bindRemoteService();
        }
    }

    /**
     * Sets the switch without starting or stopping the service.
     */
    public void setSwitchState(boolean b) {
        // Without detaching, the setChecked(false) call in startFloatingButton would reach
        // stopFloatingButton and send a stop request for a service that was never started.
        floatingSwitch.setOnCheckedChangeListener(null);
        floatingSwitch.setChecked(b);
        floatingSwitch.setOnCheckedChangeListener(switchListener);
    }

    private void startFloatingButton() {
        // From API 23 drawing over other apps needs a runtime grant. When it is missing, the
        // switch is turned back off and the user has to flip it again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            setSwitchState(false);
            return;
        }
        Intent intent = new Intent(this, EasyTouchService.class);
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        // ContextCompat uses startForegroundService from API 26 and plain startService below it;
        // the action string tells the service which way to go.
        ContextCompat.startForegroundService(this, intent);
        // Binding supplies the remote interface that the theme and colour listeners use.
        bindRemoteService();
    }

    private void stopFloatingButton() {
        Intent intent = new Intent(this, EasyTouchService.class);
        intent.setAction("com.truiton.foregroundservice.action.stopforeground");
        // Stopping is a request sent to the service with the stop action, not stopService, and the
        // binding is dropped right after.
        startService(intent);
        unbindRemoteService();
    }

    private void setupGesture(int rowId, int summaryId, String key) {
        TextView summary = findViewById(summaryId);
        showGesture(summary, AppUtils.getGesture(this, key));
        findViewById(rowId).setOnClickListener(v -> {
            ActionSelectDialog dialog = new ActionSelectDialog(this, ActionSelectDialog.ActionType.GESTURE_ACTION);
            dialog.setListener(position -> {
                // The dialog gives a list position, which is turned into the action id; the id is
                // stored, so the summary lookup through getLabelIds keeps working if the list
                // order changes.
                int action = ActionRegistry.getGestureActions().get(position).getAction();
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt(key, action).apply();
                showGesture(summary, action);
            });
        });
    }

    private void showGesture(TextView summary, int action) {
        // An id with no label, such as an unknown stored value, leaves the summary empty instead
        // of failing.
        Integer label = ActionRegistry.getLabelIds().get(action);
        summary.setText(label != null ? getString(label) : "");
    }

    private void openCompanion(String pkg) {
        // The launch intent can be null even for an installed package with no launch activity; the
        // download dialog is shown then as well.
        Intent launch = AppUtils.isAppInstalled(this, pkg) ? getPackageManager().getLaunchIntentForPackage(pkg) : null;
        if (launch != null) {
            startActivity(launch);
        } else {
            new DownloadDialog(this, false, null, pkg);
        }
    }

    private void handleWriteSetting(Intent intent) {
        // The extra defaults to false, so an ordinary launch skips the settings screen.
        if (intent != null && intent.getBooleanExtra("WRITE_SETTING", false)) {
            // Removed so a recreate does not open the settings screen again.
            intent.removeExtra("WRITE_SETTING");
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        }
    }

    private void removeAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(this, LockAdminReceiver.class);
        // Removal is attempted only for an active admin, so calling this twice does nothing the
        // second time.
        if (dpm.isAdminActive(admin)) {
            dpm.removeActiveAdmin(admin);
        }
    }

    // DeactivateDialog's OK.
    @Override
    public void onOverlayShown() {
        removeAdmin();
    }

    // UninstallDialog's OK: an active device admin would block the uninstall.
    @Override
    public void onOverlayHidden() {
        // The admin is removed before the system uninstall screen opens, since an active device
        // admin would block the removal.
        removeAdmin();
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
    }
}
