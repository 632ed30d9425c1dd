// Stand-in for Google Mobile Ads' AdLoader (native ads) and its Builder: a load never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class e_2 {
    private final c listener;

    e_2(c listener) {
        this.listener = listener;
    }

    /** loadAd: there is no ad server, so the listener hears "No fill" on the main looper. */
    public void a(f_2 request) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.g(new l_2(l_2.NO_FILL, "No fill")));
        }
    }

    public static class a {
        private c listener;

        public a(Context context, String adUnitId) {
        }

        /** forNativeAd: the listener would get each loaded ad. */
        public a c(NativeAd.OnNativeAdLoadedListener onLoaded) {
            return this;
        }

        /** withAdListener. */
        public a e(c listener) {
            this.listener = listener;
            return this;
        }

        /** withNativeAdOptions. */
        public a g(com.google.android.gms.ads.nativead.c options) {
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
