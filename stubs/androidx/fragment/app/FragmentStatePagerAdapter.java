// Stand-in for AndroidX FragmentStatePagerAdapter: each page is a Fragment whose view the pager shows.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    // The fragment for a page
    public abstract Fragment getItem(int position);

    // The page's key object is the fragment's view.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = fragmentManager.add(getItem(position), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
