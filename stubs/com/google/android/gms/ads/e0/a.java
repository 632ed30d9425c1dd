// Stand-in for Google Mobile Ads' InterstitialAd: b loads (never fills), c sets the callback, e shows.
package com.google.android.gms.ads.e0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.k_2;
import com.google.android.gms.ads.l_2;

public abstract class a {
    public static void b(Context context, String adUnitId, f_2 request, b loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.a(new l_2(l_2.NO_FILL, "No fill")));
    }

    public abstract void c(k_2 callback);

    public abstract void e(Activity activity);
}
