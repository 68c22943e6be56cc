/*
 * Shows the preview images of one theme in a swipeable Gallery with a dot indicator and applies
 * the theme on request. The ThemeInfo arrives as a Serializable extra under "extra_theme_info", as
 * ThemeChooseActivity sends it, and it must be read before the views are built. Applying stores
 * the theme and optional lock wallpaper in AppSettings, then broadcasts
 * "action_theme_choose_themechanged", which the installed-theme grid's receiver listens for, and
 * closes the page.
 */
package com.zentalin.module.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.model.InstalledTheme;
import com.zentalin.core.model.ThemeInfo;
import com.zentalin.core.util.LogUtils;
import com.zentalin.core.resource.ThemeStore;
import com.zentalin.core.view.DotPageIndicator;

import java.util.List;

/**
 * 主题预览页面
 */
public final class ThemePreviewActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private TextView nameView;
    private Gallery gallery;
    private DotPageIndicator indicator;
    private Button applyButton;
    private Button backButton;

    private ThemeInfo themeInfo;

    private void loadThemeInfo() {
        themeInfo = (ThemeInfo) getIntent().getSerializableExtra("extra_theme_info");
    }

    private static void sendBroadcastAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
    
    private void removeInstalledTheme(ThemeInfo info){
    	List themeList = ThemeStore.getInstalledThemes();
        // Scans the installed themes by name and records the first match through
        // setInstalledTheme; a null list or no match changes nothing.
        if (themeList != null) {
      	  int len=themeList.size();
            for (int i=0;i<len;i++){
            	InstalledTheme iTheme=(InstalledTheme)themeList.get(i);
                if (iTheme.name.equals(info.name)) {
               	  new AppSettings(this).setInstalledTheme(info.name);
               	  return;
                }
            }
        }
    
    }

    private void initViews() {
        // Without theme info none of the views are wired up, so the buttons and gallery stay
        // inactive.
        if (themeInfo == null) {
            return;
        }
        applyButton = (Button) findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(themeInfo.name);

        gallery = (Gallery) findViewById(R.id.gallery);
        PreviewImageAdapter adapter = new PreviewImageAdapter(this, themeInfo.previewImages);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);

        indicator = (DotPageIndicator) findViewById(R.id.indicator);
        // The indicator gets one dot per preview image and starts on the first; onItemSelected
        // moves it as the gallery scrolls.
        indicator.setup(adapter.getCount(), 0);
        
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new PreviewBackClickListener(this));
    }

    @Override
    public void onClick(View view) {

        // Choosing the theme already in use only shows a toast and closes; no settings are written
        // and no broadcast is sent.
        if (new AppSettings(this).getCurrentTheme().equals(themeInfo.name)) {
            Toast.makeText(this, R.string.current_theme_done, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new AppSettings(this).setCurrentTheme(themeInfo.name);
            // A missing or empty lock wallpaper leaves the stored lock wallpaper setting
            // untouched.
            if(themeInfo.lockPaper != null && !themeInfo.lockPaper.equals("")) {
            	 LogUtils.log("ThemePreviewActivity", "=======lock paper:" + themeInfo.lockPaper);
                 new AppSettings(this).setLockWallpaper(themeInfo.lockPaper);
            }
           
            removeInstalledTheme(themeInfo);
            // The broadcast goes out after the settings are written, so a receiver reading
            // AppSettings sees the new theme.
            sendBroadcastAction(this, "action_theme_choose_themechanged");
            Toast.makeText(this, R.string.set_theme_done, Toast.LENGTH_SHORT).show();
            
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);
        loadThemeInfo();
        initViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
        indicator.setCurrent(selected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No-op
    }

}
