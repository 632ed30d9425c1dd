// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: b(ad) loaded, a(error) failed.
package com.google.android.gms.ads.e0;

import com.google.android.gms.ads.l_2;

public abstract class b {
    public void b(a ad) {
    }

    public void a(l_2 error) {
    }
}
