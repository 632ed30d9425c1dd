package app.system;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an installed app (a favourite slot) by its package name.
 */
public class AppLauncher {

    private Context context;

    public AppLauncher(Context context) {
        this.context = context;
    }

    /**
     * Starts the app's launch activity; does nothing when the package has none.
     */
    public void launch(String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
