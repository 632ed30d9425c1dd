// Stand-in for AndroidX ViewPager: pages side by side, one shown, changed by horizontal swipe or setCurrentItem with a Scroller animation.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    private static final int IDLE = 0, DRAGGING = 1, SETTLING = 2;

    // SplashGuideLineView.NonSwipeableViewPager replaces it by reflection.
    private Scroller mScroller;
    private PagerAdapter adapter;
    private final ArrayList<Object> items = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private int current;
    private int state = IDLE;
    private final int touchSlop;
    private float downX, downY;
    private int downScroll;

    // Steps the scroller once per frame until the page is reached.
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                pageScrolled();
                postOnAnimation(this);
            } else if (state == SETTLING) {
                setState(IDLE);
            }
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Every page is instantiated at once and kept until the adapter is replaced.
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int p = 0; p < items.size(); p++) {
                this.adapter.destroyItem(this, p, items.get(p));
            }
        }
        items.clear();
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            for (int p = 0; p < adapter.getCount(); p++) {
                items.add(adapter.instantiateItem(this, p));
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, getWidth() > 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != current) {
            current = item;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
        removeCallbacks(settle);
        int dx = item * pageWidth() - getScrollX();
        if (smoothScroll && dx != 0) {
            // Every smooth scroll takes a fixed 400 ms whatever the distance, unlike AndroidX,
            // which scales the settle time with distance and velocity.
            mScroller.startScroll(getScrollX(), 0, dx, 0, 400);
            setState(SETTLING);
            postOnAnimation(settle);
        } else {
            mScroller.forceFinished(true);
            scrollTo(item * pageWidth(), 0);
            pageScrolled();
            setState(IDLE);
        }
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrollStateChanged(newState);
            }
        }
    }

    private void pageScrolled() {
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int x = getScrollX();
        for (OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(x / width, (x % width) / (float) width, x % width);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int c = 0; c < getChildCount(); c++) {
            getChildAt(c).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            int left = getPaddingLeft() + pageOf(child) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (state == IDLE) {
            scrollTo(current * width, 0);
        }
    }

    private int pageOf(View child) {
        for (int p = 0; p < items.size(); p++) {
            if (adapter.isViewFromObject(child, items.get(p))) {
                return p;
            }
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(settle);
                mScroller.forceFinished(true);
                downX = ev.getX();
                downScroll = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                setState(DRAGGING);
                int max = (adapter.getCount() - 1) * pageWidth();
                scrollTo(Math.max(0, Math.min(max, downScroll - (int) (ev.getX() - downX))), 0);
                pageScrolled();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag past a quarter page moves on in its direction; a shorter one snaps back.
                float position = getScrollX() / (float) pageWidth();
                // Unlike AndroidX, fling velocity plays no part; the page comes only from where
                // the drag ends. With 1000-pixel pages and a drag from page 1, ending at scroll
                // 1300 gives 1.3 + 0.75, page 2; ending at 800 gives 0.8 + 0.25, page 1; ending at
                // 700 gives 0.95, page 0.
                setCurrentItem((int) (position + (getScrollX() > downScroll ? 0.75f : 0.25f)), true);
                break;
        }
        return true;
    }
}
