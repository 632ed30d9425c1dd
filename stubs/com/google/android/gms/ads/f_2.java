// Stand-in for Google Mobile Ads' AdRequest and its Builder (a; c() builds).
package com.google.android.gms.ads;

public class f_2 {
    public static class a {
        public f_2 c() {
            return new f_2();
        }
    }
}
