/*
 * Startup screen that prepares the theme folders, then either rebuilds the default theme on a
 * background thread or schedules the next screen after two seconds. It rebuilds when no "Default"
 * theme exists or the saved app version differs from the installed one. The back key cancels the
 * scheduled launch.
 */
package com.zentalin.module.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.meinv.naozhong.R;
import com.zentalin.common.AppConfig;
import com.zentalin.common.AppSettings;
import com.zentalin.core.base.BaseActivity;
import com.zentalin.core.config.ThemePaths;
import com.zentalin.core.resource.ThemeManagerService;
import com.zentalin.core.resource.ThemeResources;
import com.zentalin.core.util.FileUtils;
import com.zentalin.core.util.LogUtils;
import com.zentalin.core.util.StartupHelper;

import sdk.loader.SdkLoader;

import java.io.File;
import java.io.IOException;

public final class SplashActivity extends BaseActivity {
	static Handler handler = new Handler();
	Runnable launchRunnable=new SplashLaunchRunnable(this);

	
	/**
	 * Creates the directory along with its theme, tmp and cache subfolders. mkdirs results are
	 * ignored, so a folder that already exists or cannot be made goes unreported.
	 */
	private void createDirs(String dir) {
		File file = new File(dir);
		file.mkdirs();
		new File(file, "theme").mkdirs();
		new File(file, "tmp").mkdirs();
		new File(file, "cache").mkdirs();
	}
	private void initDirs() {
		createDirs(ThemePaths.rootDir);
		createDirs(ThemePaths.myThemeDir);
		LogUtils.log("SplashActivity", "=============file dir:"
				+ getFilesDir() + "," + ThemePaths.filesDir);		
	}
	/**
	 * Copies the Default.theme asset to <pathupper>/Default, then registers each listed item. An
	 * IOException is logged and leaves the theme unregistered.
	 */
	private void initDefaultTheme(String pathupper){
		try {
			String filePath=pathupper+File.separator+"Default";
			FileUtils.saveToFile(
					getAssets().open("Default.theme"),filePath);
			String[] items = ThemeResources.list("Default");
			if (items != null) {
				for (String item:items) {
					ThemeResources.register(item);
				}
			}
			LogUtils.log("", "default theme init done");
		} catch (IOException e) {
			LogUtils.log("SplashActivity", "default theme init failed:" + e);
		}
	}
	
	/**
	 * Applies "Default" first, then copies and registers its items from the asset.
	 */
	final void initTheme() {
		ThemeManagerService.applyTheme(this,"Default");
		initDefaultTheme(ThemePaths.themeDir);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initDirs();

		// If the package lookup fails, the version stays ".", and that value is what gets compared
		// and saved below.
		String versionName = ".";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (AppConfig.isEnabled()) {
			StartupHelper.init();
		}

		AppSettings appSettings = new AppSettings(this);
		// The version is saved before the theme thread starts, so a theme rebuild that fails is
		// not retried on the next launch unless the theme is missing.
		if (!ThemeManagerService.hasTheme("Default") || appSettings.isVersionChanged(versionName)) {
			appSettings.saveVersion(versionName, false);
			Thread thread = new ThemeInitThread(this);
			thread.start();
		} else {
			// Runs launchRunnable after 2000 ms unless the back key removes it first.
			handler.postDelayed(launchRunnable, 2000);
		}

		
		SdkLoader.init(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeCallbacks(launchRunnable);
		}
		return super.onKeyDown(keyCode, event);
	}
}
