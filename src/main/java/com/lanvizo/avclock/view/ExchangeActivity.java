/*
 * Shows a coupon image and closes when its confirm button is pressed. The image location comes
 * from the EXTRA_COUPON_FILE intent extra and is loaded asynchronously through the Universal Image
 * Loader singleton. The bitmap is put into the view from the completion callback. With a missing
 * or empty extra nothing is loaded, and the view stays as the layout defines it.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ExchangeActivity extends Activity implements View.OnClickListener {
    /**
     * Key under which the launching code passes the coupon image URI.
     */
    static final String EXTRA_COUPON_FILE = "extra_coupon_file";

    private ImageView mImageView;
    private ImageButton mImageButtonConfirm;
    private String mCouponFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        mImageView = (ImageView) findViewById(R.id.exchange_image);
        mImageButtonConfirm = (ImageButton)findViewById(R.id.exchange_confirm);
        mImageButtonConfirm.setOnClickListener(this);

        mCouponFile = getIntent().getStringExtra(EXTRA_COUPON_FILE);

        if (!TextUtils.isEmpty(mCouponFile)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // loadImage is not bound to a view, so the loaded bitmap has to be set on mImageView
            // by hand in onLoadingComplete.
            imageLoader.loadImage(mCouponFile, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (mImageView != null) {
                        mImageView.setImageBitmap(loadedImage);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v .equals(mImageButtonConfirm)) {
            finish();
        }
    }
}
