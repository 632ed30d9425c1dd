/*
 * Counts finished screens in the shared AdsUtils.popupCounter. On every third one, when ads are
 * enabled, it loads an interstitial and shows it over that activity once loaded; a failed load is
 * only logged.
 */
package app.touch.launcher;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tortetor.assistivetouch.R;
import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;

/**
 * Screens report here when they finish: every third one shows an interstitial while ads are on.
 */
public class ActivityLauncher {
    private static final int SCREENS_PER_AD = 3;

    public static void onFinish(Activity activity) {
        AdsUtils.popupCounter++;
        // The counter rises even while ads are off, so the cadence carries on when they are turned
        // on; for example, counts 4 and 5 return here and 6 loads an ad.
        if (AdsUtils.popupCounter % SCREENS_PER_AD != 0 || !AdsUtils.isAdsEnabled(activity)) {
            return;
        }
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppUtils.log("interstitial failed: " + error);
            }
        });
    }
}
