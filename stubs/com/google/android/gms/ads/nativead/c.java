// Stand-in for Google Mobile Ads' NativeAdOptions and its Builder (a; h(videoOptions), a() builds); the stand-in plays no video.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.x;

public class c {
    public static class a {
        public a h(x options) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
