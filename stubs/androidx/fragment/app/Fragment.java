// Stand-in for AndroidX Fragment (obfuscated members): a piece of a screen whose view a pager page shows.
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

    // onCreate
    public void r0(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // getActivity
    public final Activity l() {
        return host;
    }

    // getContext
    public Context s() {
        return host;
    }

    // getArguments
    public final Bundle q() {
        return arguments;
    }

    // setArguments
    public void z1(Bundle args) {
        arguments = args;
    }
}
