package com.tortetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.tortetor.assistivetouch.R;
import com.tortetor.view.NativeAdCardView;

/**
 * Ads on/off (stored in the app prefs; premium turns them off) and the native ad placements.
 */
public class AdsUtils {
    private static final String KEY_ADS_ENABLED = "ads_enabled";

    /** Screens finished since the last interstitial: ActivityLauncher counts, the splash resets it. */
    public static int popupCounter = 0;

    public static boolean isAdsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ADS_ENABLED, true);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public static void showAds(Activity activity, ViewGroup nativeContainer, ViewGroup bannerContainer) {
        loadNativeAd(activity, nativeContainer, bannerContainer);
    }

    public static void loadSplashNativeAd(Context context, View nativeContainer, View bannerContainer) {
        loadNativeAd(context, nativeContainer, bannerContainer);
    }

    /**
     * Ads off: both containers are hidden and nothing is requested. Ads on: nativeContainer takes a
     * NativeAdCardView, which requests the native ad and shows it once loaded.
     */
    private static void loadNativeAd(Context context, View nativeContainer, View bannerContainer) {
        if (!isAdsEnabled(context)) {
            hide(nativeContainer, bannerContainer);
            return;
        }
        ViewGroup container = (ViewGroup) nativeContainer;
        container.removeAllViews();
        container.addView(new NativeAdCardView(context));
        container.setVisibility(View.VISIBLE);
    }

    /** Binds the ad's assets into native_ads_am_card's views; a missing asset hides its view. */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        bindText(headline, nativeAd.getHeadline());
        bindText(body, nativeAd.getBody());
        bindText(callToAction, nativeAd.getCallToAction());
        icon.setImageDrawable(nativeAd.getIcon());
        icon.setVisibility(nativeAd.getIcon() == null ? View.GONE : View.VISIBLE);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        adView.setNativeAd(nativeAd);
    }

    private static void bindText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
