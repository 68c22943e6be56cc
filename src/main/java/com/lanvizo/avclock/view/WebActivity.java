/*
 * An ad-bearing screen with a back button and a WebView whose page is picked by an int extra
 * holding a WebType ordinal. The privacy and Q&A pages load bundled HTML assets, and the default
 * locale "zh_CN" selects a Chinese version. The third type loads a fixed web address. The layout
 * and the ad views are set up before super.onCreate, so they are in place when the superclass's
 * onCreate runs.
 */
package com.lanvizo.avclock.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class WebActivity extends AdvertisementActivity implements View.OnClickListener {

    /**
     * Intent extra key; its value is a WebType ordinal, and when the extra is absent the default
     * of -1 loads nothing.
     */
    static final String NAME_WEB_TYPE = "name_web_type";

    private WebView mWebView;
    private ImageButton mImageButtonBack;

    public enum WebType {
        PRIVACY,
        QA,
        AV_NO_1;
    }

    private String mUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);

        mImageViewAd = (ImageView) findViewById(R.id.web_ad_image);
        mAdView = (AdView) findViewById(R.id.web_admob_view);
        super.onCreate(savedInstanceState);

        mImageButtonBack = (ImageButton) findViewById(R.id.web_back);
        mImageButtonBack.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.web_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        final int type = getIntent().getIntExtra(NAME_WEB_TYPE, -1);

        if (type != -1) {
            // The int is used as an index into values(), so the sender must pass a WebType's
            // ordinal().
            WebType webType = WebType.values()[type];

            switch (webType) {
                case PRIVACY:
                    mWebView.loadUrl(getPolicyFilePath());
                    break;
                case QA:
                    mWebView.loadUrl(getQuestionFilePath());
                    break;
                case AV_NO_1:
                    mUrl = "http://www.sample-host.example";
                    if (!TextUtils.isEmpty(mUrl)) {
                        mWebView.loadUrl(mUrl);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The back button closes the activity.
        if (view.equals(mImageButtonBack)) {
            finish();
        }
    }

    /**
     * Compares Locale.toString() without regard to case: "zh_CN" selects the Chinese policy asset,
     * and any other value, such as "en_US" or "ja_JP", keeps the default file.
     */
    private String getPolicyFilePath() {
        String filePath = "file:///android_asset/policy.html";
        Locale locale = Locale.getDefault();
        String localeString = locale.toString();
        if (!TextUtils.isEmpty(localeString)) {
            if (localeString.equalsIgnoreCase("zh_CN")) {
                filePath = "file:///android_asset/policy_zh_cn.html";
            } else if (localeString.equalsIgnoreCase("ja_JP") || localeString.equalsIgnoreCase("ja")) {

            } else if (localeString.equalsIgnoreCase("en_US")) {

            }
        }
        return filePath;
    }

    /**
     * Works the same way as getPolicyFilePath, for the Q&A asset.
     */
    private String getQuestionFilePath() {
        String filePath = "file:///android_asset/question.html";
        Locale locale = Locale.getDefault();
        String localeString = locale.toString();
        if (!TextUtils.isEmpty(localeString)) {
            if (localeString.equalsIgnoreCase("zh_CN")) {
                filePath = "file:///android_asset/question_zh_cn.html";
            } else if (localeString.equalsIgnoreCase("ja_JP") || localeString.equalsIgnoreCase("ja")) {

            } else if (localeString.equalsIgnoreCase("en_US")) {

            }
        }
        return filePath;
    }
}
