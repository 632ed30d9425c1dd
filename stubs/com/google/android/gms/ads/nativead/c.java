// Stand-in for Google Mobile Ads' NativeAdOptions and its Builder (a; h(videoOptions), a() builds).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.x;

public class c {
    public final x videoOptions;

    c(x videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a {
        private x videoOptions;

        public a h(x options) {
            videoOptions = options;
            return this;
        }

        public c a() {
            return new c(videoOptions);
        }
    }
}
