// Stand-in for AndroidX Fragment: a piece of a screen whose view a pager page shows.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    Activity host;
    private Bundle arguments;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public final Activity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * Unlike AndroidX, this never throws when called after the fragment is added and its state is
     * saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }
}
