// Stand-in for AndroidX FragmentManager (obfuscated `m`): attaches fragments to the activity that owns it.
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class m {
    private final Activity activity;

    public m(Activity activity) {
        this.activity = activity;
    }

    // Attaches the fragment, runs its onCreate and returns the view it creates for the container.
    View add(Fragment fragment, ViewGroup container) {
        fragment.host = activity;
        fragment.r0(null);
        return fragment.onCreateView(activity.getLayoutInflater(), container, null);
    }
}
