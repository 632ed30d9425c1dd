/*
 * An onboarding screen: a ViewPager with four image-and-text pages tied to a dots indicator, and a
 * button. Each tap moves one page forward, and on the last page it calls onFinishListener instead.
 * loadAds starts a splash native ad through AdsUtils. The first time it is called, it also starts
 * a background task that shows a spinner which can't be cancelled, counts progress up to
 * durationMs in 100 ms steps and then dismisses the spinner.
 */
package com.tortetor.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.tortetor.assistivetouch.R;
import com.tortetor.util.AdsUtils;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.lang.reflect.Field;

public class SplashGuideLineView extends RelativeLayout {

    public TextView nextButton;
    public ViewPager viewPager;
    private DotsIndicator dotsIndicator;
    /**
     * Tracks the pager's page. The button updates it before scrolling, and onPageSelected updates
     * it afterwards.
     */
    public int currentPage = 0;
    /**
     * Set on the first loadAds call and never reset, so the spinner task runs only once for each
     * view.
     */
    private LoadingTask loadingTask = null;
    public OnClickListener onFinishListener;
    /**
     * Milliseconds counted by LoadingTask. Written on the worker thread and reset in the
     * main-thread callbacks.
     */
    private int progress = 0;
    /**
     * How long the spinner waits. 2500 means 25 sleeps of 100 ms. It must be changed before
     * loadAds to have any effect.
     */
    public int durationMs = 2500;

    public SplashGuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.splash_activity_guide_line_top, this);

        setBackgroundColor(getResources().getColor(R.color.main_color));

        nextButton = findViewById(R.id.tvNext);
        dotsIndicator = findViewById(R.id.indicator);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuideAdapter(getContext()));
        dotsIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the last of the four pages from GuideAdapter.getCount(). Keep the two in
                // step.
                if (position == 3) {
                    nextButton.setText(R.string.splash_start_title);
                } else {
                    nextButton.setText(R.string.next);
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Below page 3, the button raises currentPage and posts the page change. At page 3, it
        // calls onFinishListener with a null view, so the listener must not use its argument.
        nextButton.setOnClickListener(v -> {
            if (currentPage < 3) {
                currentPage++;
                // Posted, so the switch happens on a later main-loop pass; onPageSelected then
                // updates the button text.
                viewPager.post(() -> viewPager.setCurrentItem(currentPage));
            } else {
                if (onFinishListener != null) {
                    onFinishListener.onClick(null);
                }
            }
        });
    }

    public void loadAds() {
        // The ad load runs on every call; only the spinner task is limited to one run.
        AdsUtils.loadSplashNativeAd(getContext(), findViewById(R.id.rlt_native), findViewById(R.id.adView_container));
        if (loadingTask == null) {
            loadingTask = new LoadingTask();
            loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadingTask extends AsyncTask<String, Integer, String> {

        KProgressHUD hud;

        @Override
        protected String doInBackground(String... strings) {
            // Each pass adds 100, so the loop stops at durationMs rounded up to a multiple of 100.
            // An interrupted sleep is printed, and the step still counts.
            while (progress < durationMs) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progress = progress + 100;
                publishProgress(progress);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            progress = 0;
            try {
                // Dismisses only if the spinner is still showing. Any exception while dismissing
                // is swallowed.
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
            } catch (Exception e) {

            }
            super.onPostExecute(string);
        }


        @Override
        protected void onPreExecute() {
            progress = 0;
            super.onPreExecute();
            // Runs on the main thread before doInBackground. The spinner dims the screen by 0.35
            // and can't be cancelled by the user.
            hud = KProgressHUD.create(getContext());
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.35f);
            hud.setCancellable(false);
            hud.show();
        }
    }

    private class GuideAdapter extends PagerAdapter {

        private Context context;

        /**
         * Indexed by page position. Both arrays need at least getCount() entries.
         */
        private int[] introImages = {
                R.mipmap.intro_1,
                R.mipmap.intro_2,
                R.mipmap.intro_3,
                R.mipmap.intro_4
        };

        private int[] introTitles = {
                R.string.str_intro_1,
                R.string.str_intro_2,
                R.string.str_intro_3,
                R.string.str_intro_4
        };

        public GuideAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The index-3 checks in initViews assume this count.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is known by its root view, which instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is added here, not by the inflater, so the returned view is the object
            // later passed to destroyItem for removal.
            View view = LayoutInflater.from(context).inflate(R.layout.ads_guide_line_layout, container, false);
            container.addView(view);
            ImageView imvIntro = view.findViewById(R.id.imv_intro);
            TextView tvDetail = view.findViewById(R.id.tv_detail);
            imvIntro.setImageResource(introImages[position]);
            tvDetail.setText(introTitles[position]);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A ViewPager that ignores touch, so pages change only through setCurrentItem. Page changes
     * are animated by a scroller with a fixed duration.
     */
    public static class NonSwipeableViewPager extends ViewPager {
        public NonSwipeableViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);

            // forcefully set scroller of viewpager
            // this will make sure that our scroller's property will be set while
            // making scroll animation on viewpager
            replaceScroller();
        }

        private void replaceScroller(){
            try {
                Field mScroller;
                // Reflection sets the field named "mScroller" to a FixedScroller. If that fails, the error
                // is printed and the pager keeps its own scroller.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedScroller scroller = new FixedScroller(getContext());
                mScroller.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class FixedScroller extends Scroller {
            public FixedScroller(Context context) {
                super(context, new DecelerateInterpolator());
            }

            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                // Every scroll takes 350 ms with deceleration, whatever duration ViewPager asks
                // for.
                super.startScroll(startX, startY, dx, dy, 350);
            }
        }

        // disable scroll gestures
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        // disables scrolling in all directions
        @Override
        public boolean onInterceptTouchEvent (MotionEvent event)
        {
            // Because nothing is intercepted, touch events still reach the page content.
            return false;
        }
    }
}
