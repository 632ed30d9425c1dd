/*
 * Supplies a two-page pager whose pages are new PanelPageFragment instances, each told its index
 * through the "page" argument.
 */
package app.panel;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortetor.util.AppUtils;

public class PanelPagerAdapter extends FragmentStatePagerAdapter {
    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment itemFragment =  new PanelPageFragment();

        Bundle bundle = new Bundle();
        // The index becomes the fragment's pageType: 0 for the main list, 1 for the setting list.
        bundle.putInt("page", i);
        itemFragment.setArguments(bundle);

        return itemFragment;
    }

    @Override
    public int getItemPosition(Object obj) {
        // Reporting every page as gone makes the pager rebuild both fragments whenever
        // notifyDataSetChanged is called, so they load their lists again.
        return PagerAdapter.POSITION_NONE;
    }
    @Override
    public void destroyItem(View view, int i, Object obj) {

        AppUtils.log("remove");
        ((ViewPager) view).removeView((View) obj);
    }
}
