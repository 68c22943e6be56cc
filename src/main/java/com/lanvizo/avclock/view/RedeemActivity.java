/*
 * Shows the account's current score on a random background and offers an exchange button that
 * opens ExchangeActivity and closes this screen. The ad views come from fields inherited from
 * AdvertisementActivity and are assigned before the base class's onCreate runs.
 */
package com.lanvizo.avclock.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.utils.Utils;
import com.google.android.gms.ads.AdView;

public class RedeemActivity extends AdvertisementActivity implements View.OnClickListener {
    private ImageView mImageViewBackground;
    private TextView mTextViewScore;
    private ImageButton mImageButtonExchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the two inherited ad fields are set before super.onCreate, so they are
        // already in place when the base class's onCreate runs.
        setContentView(R.layout.activity_redeem);

        mImageViewAd = (ImageView) findViewById(R.id.redeem_ad_image);
        mAdView = (AdView) findViewById(R.id.redeem_admob_view);

        super.onCreate(savedInstanceState);

        mImageViewBackground = (ImageView) findViewById(R.id.redeem_background);

        mTextViewScore = (TextView) findViewById(R.id.redeem_score);
        mImageButtonExchange = (ImageButton) findViewById(R.id.redeem_exchange);
        mImageButtonExchange.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background and score are refreshed on every resume, not only at creation, so the
        // score is current after the user returns from another screen.
        Utils.setRandomBackground(this, mImageViewBackground, Utils.Page.REDEEM);
        int score = Account.getInstance(this).getScore();
        mTextViewScore.setText(getResources().getString(R.string.redeem_score_text, score));
    }

    @Override
    public void onClick(View v) {
        // The exchange button opens the exchange screen and closes this one.
        if (v.equals(mImageButtonExchange)) {
            startActivity(new Intent(this, ExchangeActivity.class));
            finish();
        }
    }
}
