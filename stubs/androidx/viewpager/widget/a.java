// Stand-in for AndroidX PagerAdapter (obfuscated `a`): supplies the pages of a ViewPager.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class a {
    // getCount
    public abstract int e();

    // isViewFromObject
    public abstract boolean j(View view, Object object);

    // instantiateItem: adds the page to the container and returns its key object
    public abstract Object i(ViewGroup container, int position);

    // destroyItem
    public void b(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    // destroyItem, old variant
    public void a(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    // getItemPosition: -1 unchanged, -2 none
    public int f(Object object) {
        return -1;
    }
}
