package app.system;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tortetor.assistivetouch.R;
import com.tortetor.service.LockAdminReceiver;

/**
 * Lock screen (action 1006). Locking needs the app's device admin, which the user activates once.
 */
public class ScreenLockController {

    private Context context;
    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;

    public ScreenLockController(Context context) {
        this.context = context;
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, LockAdminReceiver.class);
    }

    public boolean isLockEnabled() {
        return policyManager.isAdminActive(adminComponent);
    }

    /**
     * Locks the screen when the device admin is active, otherwise asks the user to activate it.
     */
    public void toggleLock() {
        if (isLockEnabled()) {
            policyManager.lockNow();
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_description));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
