// Stand-in for Google Mobile Ads' FullScreenContentCallback: b dismissed, c(error) failed to show, e shown.
package com.google.android.gms.ads;

public abstract class k_2 {
    public void b() {
    }

    public void c(a error) {
    }

    public void e() {
    }
}
