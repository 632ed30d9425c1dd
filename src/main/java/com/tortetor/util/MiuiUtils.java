package com.tortetor.util;

import android.content.Context;
import android.content.Intent;

/**
 * Xiaomi MIUI helpers.
 */
public class MiuiUtils {

    /**
     * The MIUI version from ro.miui.ui.version.name ("V12" gives 12), -1 when it is not MIUI.
     * SystemProperties is hidden, so it is read through reflection.
     */
    public static int getMiuiVersion() {
        String name;
        try {
            name = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
        } catch (Exception e) {
            return -1;
        }
        if (name == null || !name.matches("[Vv]\\d+")) {
            return -1;
        }
        return Integer.parseInt(name.substring(1));
    }

    /**
     * Opens MIUI's permission editor for this app; nothing happens where no screen answers it.
     */
    public static void openMiuiPermissionSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
