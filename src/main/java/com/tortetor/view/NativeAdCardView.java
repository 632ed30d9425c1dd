package com.tortetor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l_2;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.c;
import com.google.android.gms.ads.x;
import com.tortetor.assistivetouch.R;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;

/**
 * Card that shows a loading layout, then swaps it for a native ad once one arrives.
 */
public class NativeAdCardView extends CardView {
    boolean loading = false;
    boolean impressed;

    long loadedAt = 0;

    /**
     * True within 60 s of the last load or m callback. With loadedAt at 0, the first check is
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
        // Skip if a load is already running or one finished within the last minute.
        if (loading || wasLoadedRecently()) {
            return;
        }
        loading = true;
        try {
            e_2.a builder = new e_2.a(getContext(), getContext().getResources().getString(R.string.native_ad_unit_id));
            // On success the placeholder is replaced by the populated ad view. If this throws,
            // loading stays true, so later calls return early.
            builder.c(nativeAd -> {
                try {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ads_am_card, null);
                    AdsUtils.populateNativeAdView(nativeAd, adView);
                    removeAllViews();
                    addView(adView);
                    loading = false;
                    loadedAt = System.currentTimeMillis();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            x.a videoBuilder = new x.a();
            videoBuilder.b(true);
            x videoOptions = videoBuilder.a();
            c.a optionsBuilder = new c.a();
            optionsBuilder.h(videoOptions);
            builder.g(optionsBuilder.a());

            builder.e(new com.google.android.gms.ads.c() {
                @Override
                public void f() {
                    impressed = false;
                }

                @Override
                public void g(l_2 loadAdError) {
                    // A failure only clears loading, so the next call may retry right away.
                    loading = false;
                }

                @Override
                public void p() {
                }

                @Override
                public void m() {
                    // This marks the ad as impressed and restarts the 60 s window.
                    impressed = true;
                    loading = false;
                    loadedAt = System.currentTimeMillis();
                    super.m();
                }
            });

            e_2 adLoader = builder.a();
            adLoader.a(new f_2.a().c());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
