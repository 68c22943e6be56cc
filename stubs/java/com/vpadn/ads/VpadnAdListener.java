// Stand-in for Vpon's ad listener (ad service, no registry serves it).
package com.vpadn.ads;

public interface VpadnAdListener {
    void onVpadnReceiveAd(VpadnAd ad);

    void onVpadnFailedToReceiveAd(VpadnAd ad, VpadnAdRequest.VpadnErrorCode errorCode);

    void onVpadnPresentScreen(VpadnAd ad);

    void onVpadnDismissScreen(VpadnAd ad);

    void onVpadnLeaveApplication(VpadnAd ad);
}
