package app.system;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.tortetor.assistivetouch.R;
import com.tortetor.service.MyAccessServices;
import com.tortetor.view.PopupMenuDialog;

/**
 * Runs a global action (back, recents, notifications, power, screenshot) through the app's
 * accessibility service; the constructor does the work. When the service is off, its settings
 * screen is opened so the user can turn it on.
 */
public class SystemActionLauncher {

    public SystemActionLauncher(Context service, PopupMenuDialog popupDialog, String action) {
        popupDialog.dismiss();
        MyAccessServices accessService = MyAccessServices.getInstance();
        if (accessService != null) {
            accessService.performAction(action);
        } else {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
            Toast.makeText(service, R.string.accessibility_required, Toast.LENGTH_LONG).show();
        }
    }

}
