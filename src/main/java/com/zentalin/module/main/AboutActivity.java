/*
 * Shows the about screen: onCreate inflates the layout, then wires the back and team buttons and
 * fills the version label, in that order because findViewById only finds views once the layout is
 * set.
 */
package com.zentalin.module.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity;

/**
 * 关于
 */
public final class AboutActivity extends BaseActivity {

	/**
	 * 初始化点击事件
	 */
    private void initClickListeners() {
        findViewById(R.id.back_btn).setOnClickListener(new AboutBackListener(this));
        findViewById(R.id.about_team).setOnClickListener(new AboutTeamListener(this));
        showVersion();
    }
    
    /**
     * 显示当前版本信息
     */
    private void showVersion() {
        // If the package lookup throws NameNotFoundException the catch block does nothing, so this
        // initial value is passed to the format string and the label is still set.
        String versionName = "";
        try {
            versionName =
                    getPackageManager()
                            .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.current_version, versionName));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initClickListeners();
    }
}
