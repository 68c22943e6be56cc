/*
 * Shows a back button that closes the screen and a choose button that opens
 * Utils.URL_GOOGLE_PLAY_CHOOSE_TONE, with the ad strip from AdvertisementActivity.
 */
package com.lanvizo.avclock.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.utils.Utils;

/**
 * Points the user to where more alarm tones can be had.
 */
public class EditToneActivity extends AdvertisementActivity implements View.OnClickListener {
    private ImageButton mImageButtonBack;
    private ImageButton mImageButtonChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and both ad views must be set before super.onCreate, because the base class
        // uses mImageViewAd and mAdView there.
        setContentView(R.layout.activity_edit_tone);
        mImageViewAd = (ImageView) findViewById(R.id.edit_tone_ad_image);
        mAdView = (AdView) findViewById(R.id.edit_tone_admob_view);
        super.onCreate(savedInstanceState);

        mImageButtonBack = (ImageButton) findViewById(R.id.edit_tone_back);
        mImageButtonBack.setOnClickListener(this);
        mImageButtonChoose = (ImageButton) findViewById(R.id.edit_tone_choose);
        mImageButtonChoose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two buttons; taps on any other view are ignored.
        if (v.equals(mImageButtonBack)) {
            finish();
        } else if (v.equals(mImageButtonChoose)) {
            Utils.openUrl(this, Utils.URL_GOOGLE_PLAY_CHOOSE_TONE);
        }
    }
}
