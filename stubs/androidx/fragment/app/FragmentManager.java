// Stand-in for AndroidX FragmentManager: attaches fragments to the activity that owns it.
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class FragmentManager {
    private final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    // Attaches the fragment, runs its onCreate and returns the view it creates for the container.
    View add(Fragment fragment, ViewGroup container) {
        fragment.host = activity;
        fragment.onCreate(null);
        return fragment.onCreateView(activity.getLayoutInflater(), container, null);
    }
}
