// Stand-in for Google Mobile Ads' AdListener: f closed, g(error) failed to load, m impression, p opened.
package com.google.android.gms.ads;

public abstract class c {
    public void f() {
    }

    public void g(l_2 error) {
    }

    public void m() {
    }

    public void p() {
    }
}
