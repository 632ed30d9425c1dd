// Stand-in for Google Mobile Ads' VideoOptions and its Builder (a; b(muted) start muted, a() builds); the stand-in plays no video.
package com.google.android.gms.ads;

public class x {
    public static class a {
        public a b(boolean muted) {
            return this;
        }

        public x a() {
            return new x();
        }
    }
}
