/*
 * Shows a white card with a loading layout, then at once asks an AdLoader for one native ad and,
 * when the ad arrives, swaps the loading layout for an inflated ad view that AdsUtils fills. The
 * fields loading and loadedAt are shared by loadAd and the loader callbacks. Together they stop a
 * new request while one is running, or within 60 s of the last load or impression. Video ads are
 * asked for muted.
 */
package com.tortetor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tortetor.assistivetouch.R;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;

public class NativeAdCardView extends CardView {
    /**
     * Set just before a request. Cleared by the ad callback, by a failed load or by an impression.
     * While it is true, loadAd returns at once.
     */
    boolean loading = false;
    /**
     * Set by onAdImpression and reset by onAdClosed.
     */
    boolean impressed;

    /**
     * Milliseconds since the epoch of the last load or impression; 0 means neither has happened
     * yet.
     */
    long loadedAt = 0;

    /**
     * True within 60 s of the last load or onAdImpression callback. With loadedAt at 0, the first check is
     * false.
     */
    private boolean wasLoadedRecently() {
        return (System.currentTimeMillis() - loadedAt) < 60000;
    }

    public NativeAdCardView(Context context) {
        super(context);
        new Handler();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the loading layout inside the card until an ad replaces it.
        inflater.inflate(R.layout.native_ads_loading, this, true);
        setBackgroundColor(Color.WHITE);
        setCardBackgroundColor(Color.WHITE);
        setCardElevation(getResources().getDimensionPixelSize(R.dimen.cardview_elevation));
        setRadius(getResources().getDimensionPixelSize(R.dimen.cardview_radius));
        setPadding(getResources().getDimensionPixelSize(R.dimen.ads_padding), 0, getResources().getDimensionPixelSize(R.dimen.ads_padding), 0);

        loadAd();
    }

    private void loadAd() {
        AppUtils.logEvent("");
        // With loading true, or loadedAt less than 60 s old, no request is made. For example, an
        // impression at t=10,000 ms makes every call return here until t=70,000 ms.
        if (loading || wasLoadedRecently()) {
            return;
        }
        loading = true;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(getContext(), getContext().getResources().getString(R.string.native_ad_unit_id));
            // Runs when a native ad is ready. A new ad view is inflated without a parent, filled
            // with the ad, and swapped in for whatever the card holds. loadedAt then starts the 60
            // s window. If an exception is thrown before loading is cleared, it is printed and
            // loading stays true.
            builder.forNativeAd(nativeAd -> {
                try {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ads_am_card, null);
                    AdsUtils.populateNativeAdView(nativeAd, adView);
                    // Drops the loading layout, or an earlier ad, before the new view is added.
                    removeAllViews();
                    addView(adView);
                    loading = false;
                    loadedAt = System.currentTimeMillis();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            VideoOptions.Builder videoBuilder = new VideoOptions.Builder();
            videoBuilder.setStartMuted(true);
            VideoOptions videoOptions = videoBuilder.build();
            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            optionsBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(optionsBuilder.build());

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    impressed = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Only loading is cleared and loadedAt is left as it was, so the next loadAd
                    // may retry at once.
                    loading = false;
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdImpression() {
                    impressed = true;
                    loading = false;
                    // An impression restarts the 60 s window as well.
                    loadedAt = System.currentTimeMillis();
                    super.onAdImpression();
                }
            });

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
