// Stand-in for Google Mobile Ads' listener (ad service, no registry serves it): since no ad loads, it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
