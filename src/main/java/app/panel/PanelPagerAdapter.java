package app.panel;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.u;
import androidx.viewpager.widget.ViewPager;

import com.tortetor.util.AppUtils;

/**
 * Two pages, each a PanelPageFragment built with a "page" argument equal to its index.
 */
public class PanelPagerAdapter extends u {
    public PanelPagerAdapter(androidx.fragment.app.m fm) {
        super(fm);
    }

    @Override
    public int e() {
        return 2;
    }

    @Override
    public Fragment s(int i) {
        Fragment itemFragment =  new PanelPageFragment();

        Bundle bundle = new Bundle();
        // PanelPageFragment reads this value: 0 selects the main list and 1 the setting list.
        bundle.putInt("page", i);
        itemFragment.z1(bundle);

        return itemFragment;
    }

    @Override
    public int f(Object obj) {
        return -2;
    }
    @Override
    public void a(View view, int i, Object obj) {

        AppUtils.log("remove");
        ((ViewPager) view).removeView((View) obj);
    }
}
