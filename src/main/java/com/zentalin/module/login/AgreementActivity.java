/*
 * Displays the user service agreement: onCreate inflates the layout, then wires the back button
 * and sets the title from a string resource.
 */
package com.zentalin.module.login;

import android.os.Bundle;
import android.widget.TextView;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity;

/**
 * 用户服务协议页面.
 */
public class AgreementActivity extends BaseActivity {

    private void initViews() {

        findViewById(R.id.activity_agreement_btn_back)
                .setOnClickListener(new AgreementBackListener(this));
        TextView tv = (TextView) findViewById(R.id.activity_agreement_title);
        tv.setText(getString(R.string.userService));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        // Must run after setContentView, or findViewById finds none of these views.
        initViews();

    }

}
