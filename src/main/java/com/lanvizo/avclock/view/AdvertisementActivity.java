package com.lanvizo.avclock.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvizo.avclock.data.Advertisement;
import com.lanvizo.avclock.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens with an ad strip. Subclasses set their layout, mImageViewAd and mAdView
 * before calling super.onCreate.
 */
public class AdvertisementActivity extends Activity {
    protected ImageView mImageViewAd;
    protected AdView mAdView;

    /**
     * Shows the app's own ad when a valid one is stored; otherwise hides its image and, with
     * AdMob on, asks for a banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Advertisement advertisement = new Advertisement(this);
        if (advertisement.isValid()) {
            mImageViewAd.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(advertisement.fileLink, mImageViewAd);
            mImageViewAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openUrl(AdvertisementActivity.this, advertisement.siteLink);
                }
            });
        } else {
            mImageViewAd.setVisibility(View.GONE);
            if (Utils.USE_ADMOB) {
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
