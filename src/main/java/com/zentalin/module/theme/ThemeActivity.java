/*
 * Hosts two tabbed pages inside a ViewFlipper: the installed-theme grid, added as child 0 when the
 * views are built, and the downloadable-theme list, added as child 1 only when its tab is first
 * checked. The RadioGroup listener maps each radio id to a child index, so the download page has
 * to exist before index 1 is shown.
 */
package com.zentalin.module.theme;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.meinv.naozhong.R;
import com.zentalin.core.base.BaseActivity2;

/**
 * 主题管理页面
 */
public final class ThemeActivity extends BaseActivity2 implements RadioGroup.OnCheckedChangeListener {
	private Button backButton;
	private ViewFlipper viewFlipper;

	private void initViews() {
		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
		tabGroup.setOnCheckedChangeListener(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.container);
		viewFlipper.addView(getActivityView(ThemeChooseActivity.class));
		backButton = (Button) findViewById(R.id.back_btn);
	}

	private void setListeners() {
		backButton.setOnClickListener(new ThemeBackClickListener(this));
	}

	private void addDownloadPage() {
		// The child-count guard keeps repeated tab switches from adding a second copy of the
		// download page.
		if (viewFlipper.getChildCount() < 2) {
			viewFlipper.addView(getActivityView(ThemeDownloadActivity.class));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio0) {
			viewFlipper.setDisplayedChild(0);
		} else if (checkedId == R.id.radio1) {
			addDownloadPage();
			viewFlipper.setDisplayedChild(1);
		}
	}
    
    
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_manager);
        initViews();
        setListeners();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
