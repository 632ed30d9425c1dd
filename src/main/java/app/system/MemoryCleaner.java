package app.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.tortetor.assistivetouch.R;

/**
 * The boost action: kills the background processes of the other apps and tells how much memory
 * was freed.
 */
public class MemoryCleaner {

    private Context context;

    public MemoryCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(activityManager);
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName()))
                activityManager.killBackgroundProcesses(info.packageName);
        }
        // Memory taken by others meanwhile can make the difference negative; 0 is shown then.
        long freedMb = Math.max(0, availableMemory(activityManager) - before) / (1024 * 1024);
        Toast.makeText(context, context.getString(R.string.memory_freed, (int) freedMb), Toast.LENGTH_SHORT).show();
    }

    private long availableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

}
