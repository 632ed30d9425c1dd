/*
 * Checks whether the app may change system settings. When it may, or on releases before Android
 * 6.0 where no runtime check applies, the granted callback runs at once. Otherwise the ungranted
 * callback runs first, then an overlay guide dialog appears; its OK button opens Main with a
 * WRITE_SETTING extra. This helper never runs the granted callback after the user acts.
 */
package app.system;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortetor.assistivetouch.Main;
import com.tortetor.assistivetouch.R;

public class WriteSettingHelper {

    public static void requestWriteSettings(final Context context, Runnable grantedRunnable, Runnable ungrantedRunnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            if (ungrantedRunnable != null) ungrantedRunnable.run();

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Android 8.0 replaced TYPE_SYSTEM_ALERT with TYPE_APPLICATION_OVERLAY for app overlay
            // windows, so the type follows the SDK level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            dialog.setContentView(R.layout.write_system_setting_guide_layout);
            dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, Main.class);
                    intent.putExtra("WRITE_SETTING", true);
                    // Starting an activity from a non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            dialog.show();
        } else {
            grantedRunnable.run();
        }
    }

}
