package app.touch.launcher;

import android.app.Activity;

import com.google.android.gms.ads.e0.a;
import com.google.android.gms.ads.e0.b;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l_2;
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
        if (AdsUtils.popupCounter % SCREENS_PER_AD != 0 || !AdsUtils.isAdsEnabled(activity)) {
            return;
        }
        a.b(activity, activity.getString(R.string.interstitial_ad_unit_id), new f_2.a().c(), new b() {
            @Override
            public void b(a ad) {
                ad.e(activity);
            }

            @Override
            public void a(l_2 error) {
                AppUtils.log("interstitial failed: " + error);
            }
        });
    }
}
