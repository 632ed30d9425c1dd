// Stand-in for Google Mobile Ads' VideoOptions and its Builder (a; b(muted) start muted, a() builds).
package com.google.android.gms.ads;

public class x {
    public final boolean startMuted;

    x(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a {
        private boolean startMuted;

        public a b(boolean muted) {
            startMuted = muted;
            return this;
        }

        public x a() {
            return new x(startMuted);
        }
    }
}
