// Stand-in for Google Mobile Ads' FullScreenContentCallback; no interstitial ever loads, so nothing calls back.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
