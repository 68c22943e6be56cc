// Stand-in for Vpon's interstitial ad (ad service, no registry serves it): no ad is ever received, and the listener
// hears a NO_FILL failure on the main thread.
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VpadnInterstitialAd implements VpadnAd {
    private VpadnAdListener mListener;

    public VpadnInterstitialAd(Activity activity, String bannerId, String platform) {
    }

    public void setAdListener(VpadnAdListener listener) {
        mListener = listener;
    }

    public void loadAd(VpadnAdRequest request) {
        final VpadnAdListener listener = mListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVpadnFailedToReceiveAd(VpadnInterstitialAd.this, VpadnAdRequest.VpadnErrorCode.NO_FILL);
            }
        });
    }

    public void show() {
    }

    public void destroy() {
    }
}
