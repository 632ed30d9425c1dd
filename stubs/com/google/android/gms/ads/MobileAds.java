// Stand-in for Google Mobile Ads' MobileAds: the SDK entry point; this stand-in never serves ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "stand-in initialized: ads never fill");
    }
}
