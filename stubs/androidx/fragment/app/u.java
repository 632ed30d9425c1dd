// Stand-in for AndroidX FragmentStatePagerAdapter (obfuscated `u`): each page is a Fragment whose view the pager shows.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class u extends androidx.viewpager.widget.a {
    private final m fragmentManager;

    public u(m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    // getItem: the fragment for a page
    public abstract Fragment s(int position);

    // The page's key object is the fragment's view.
    @Override
    public Object i(ViewGroup container, int position) {
        View view = fragmentManager.add(s(position), container);
        container.addView(view);
        return view;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean j(View view, Object object) {
        return view == object;
    }
}
