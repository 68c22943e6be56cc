/*
 * Shows and edits the preferences kept in AppSettings: strike on or off with its interval and
 * sound rows, lock screen, vibration, volume, theme name, the timer ringtone label and the
 * logged-in user's details. Views are found once in onCreate. Every click goes to one
 * SettingClickListener and the seek bar goes to a VolumeChangeListener, both built with this
 * activity. The package-private final methods are what those same-package classes can call to
 * toggle sections, show dialogs or check for updates. onResume refreshes the labels and the user
 * block from settings each time the screen returns.
 */
package com.zentalin.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meinv.naozhong.R;
import com.umeng.update.UmengUpdateAgent;
import com.zentalin.common.AppSettings;
import com.zentalin.core.config.ThemePaths;
import com.zentalin.core.view.MessageDialog;

import java.io.File;

public class Setting extends Activity {

	CheckBox vibraAble,strikeAble,lockScreenAble;
	private RadioButton twenty,sixty,oneHundredTwenty;
	private SeekBar volumeSeekBar;
	private Button backBtn,logoutBtn;
	private LinearLayout strikeSettingLayout,strikeVoiceLayout,lockScreenLayout,themeSettingLayout;
	private LinearLayout userInfoLayout;
	private TextView timerRingtoneText;
	/**
	 * Built once in initConfirmDialog and shown again by showConfirmDialog.
	 */
	Dialog confirmDialog;
	private TextView phoneText,emailText,integralText,integralMethodText;;
	
	private View lockScreenDot,strikeDot1,strikeDot2;
	private TextView themeName;
	
	/**
	 * Set in initValues, so it stays null until onCreate reaches that step.
	 */
	public AudioManager audioManager;
	AppSettings settings;
	
	private String ringtoneName(String ringtone) {
		// A name counts as present if a file with that name exists in either the built-in or the
		// user ringtone folder; otherwise the label reads Default. Example: "bell.mp3" found only
		// under userRingtoneDir is returned as is.
		if (!new File(ThemePaths.ringtoneDir + File.separator + ringtone).exists()
				&& !new File(ThemePaths.userRingtoneDir + File.separator + ringtone).exists()) {
			ringtone = "Default";
		}
		return ringtone + "";
	}

	/**
	 * Created with the activity itself before any view exists; it only needs the reference, and
	 * setListeners attaches it after findViews.
	 */
	private View.OnClickListener clickListener = new SettingClickListener(this);

	private SeekBar.OnSeekBarChangeListener seekListener = new VolumeChangeListener(this);

	private void findViews() {
		vibraAble = (CheckBox) findViewById(R.id.vibra_able);
		strikeAble = (CheckBox) findViewById(R.id.strike_able);
		lockScreenAble = (CheckBox) findViewById(R.id.lock_screen_able);
		backBtn = (Button) findViewById(R.id.back_btn);
		twenty = (RadioButton) findViewById(R.id.r_twenty);
		sixty = (RadioButton) findViewById(R.id.r_sixty);
		oneHundredTwenty = (RadioButton) findViewById(R.id.r_one_hundred_twenty);
		volumeSeekBar = (SeekBar) findViewById(R.id.volume_range_seekbar);
		lockScreenDot = findViewById(R.id.lock_screen_dot);
		strikeDot1 = findViewById(R.id.strike_dot1);
		strikeDot2 = findViewById(R.id.strike_dot2);
		themeName = (TextView) findViewById(R.id.theme_name);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		userInfoLayout = (LinearLayout) findViewById(R.id.activity_setting_userinfo);
		strikeSettingLayout = (LinearLayout) findViewById(R.id.strike_setting_layout);
		strikeVoiceLayout = (LinearLayout) findViewById(R.id.strike_voice_layout);
		lockScreenLayout = (LinearLayout) findViewById(R.id.lock_screen_layout);
		themeSettingLayout = (LinearLayout) findViewById(R.id.theme_setting_layout);
		timerRingtoneText = (TextView) findViewById(R.id.tv_timer_ringtone);
		phoneText = (TextView) findViewById(R.id.activity_setting_phone);
		emailText = (TextView) findViewById(R.id.activity_setting_email);
		integralText = (TextView) findViewById(R.id.activity_setting_integral);
		integralMethodText = (TextView) findViewById(R.id.activity_setting_getintegral_method);
	}

	private void setListeners() {
		vibraAble.setOnClickListener(clickListener);
		backBtn.setOnClickListener(clickListener);
		twenty.setOnClickListener(clickListener);
		sixty.setOnClickListener(clickListener);
		oneHundredTwenty.setOnClickListener(clickListener);
		strikeAble.setOnClickListener(clickListener);
		lockScreenAble.setOnClickListener(clickListener);
		lockScreenLayout.setOnClickListener(clickListener);
		logoutBtn.setOnClickListener(clickListener);
		volumeSeekBar.setOnSeekBarChangeListener(seekListener);
		strikeSettingLayout.setOnClickListener(clickListener);
		strikeVoiceLayout.setOnClickListener(clickListener);
		themeSettingLayout.setOnClickListener(clickListener);
		integralMethodText.setOnClickListener(clickListener);
		findViewById(R.id.layout_about).setOnClickListener(clickListener);
		findViewById(R.id.tv_share).setOnClickListener(clickListener);
		findViewById(R.id.tv_check_update).setOnClickListener(clickListener);
		findViewById(R.id.tv_getreward).setOnClickListener(clickListener);
	}

	private void initConfirmDialog() {
		// The dialog is built and wired once here; showConfirmDialog only shows it again.
		confirmDialog = new Dialog(this, R.style.dialog_mainscreen);
		confirmDialog.setContentView(R.layout.layout_custom_confirm_dialog);
		TextView title = (TextView) confirmDialog.findViewById(R.id.tv_title);
		TextView msg = (TextView) confirmDialog.findViewById(R.id.tv_content);
		Button button = (Button) confirmDialog.findViewById(R.id.btn_confirm);
		title.setText(getResources().getString(R.string.showToGetIntegral));
		msg.setText(getResources().getString(R.string.integralInfo));
		button.setOnClickListener(new ConfirmClickListener(this));
	}

	private void initValues() {
		// An interval of 60 checks sixty and 120 checks oneHundredTwenty; any other stored value,
		// 20 or not, falls back to twenty.
		if (settings.getStrikeInterval() == 60) {
			sixty.setChecked(true);
		} else if (settings.getStrikeInterval() == 120) {
			oneHundredTwenty.setChecked(true);
		} else {
			twenty.setChecked(true);
		}
		
		// enableStrike and disableStrike also write the flag back to settings, so this stores
		// again the value it just read while it sets section visibility.
		if (settings.isStrikeEnabled()) {
			strikeAble.setChecked(true);
			enableStrike();
		} else {
			strikeAble.setChecked(false);
			disableStrike();
		}
		
		if (settings.isLockScreenEnabled()) {
			lockScreenAble.setChecked(true);
			enableLockScreen();
		} else {
			lockScreenAble.setChecked(false);
			disableLockScreen();
		}

		themeName.setText(settings.getThemeName());
		vibraAble.setChecked(settings.isVibrateEnabled());
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Progress is the stored volume on a 0 to 100 scale; SeekBar clamps out-of-range values,
		// so a stored 130 would show as 100.
		volumeSeekBar.setMax(100);
		volumeSeekBar.setProgress(settings.getVolume());
	}

	private void refreshTimerRingtone() {
		timerRingtoneText.setText(ringtoneName(settings.getTimerRingtone()));
	}

	final void disableStrike() {
		// The enable and disable helpers keep the saved flag and the visibility of the dots and
		// sub-rows in step; call them rather than only changing visibility.
		settings.setStrikeEnabled(false);
		strikeDot1.setVisibility(View.GONE);
		strikeDot2.setVisibility(View.GONE);
		strikeSettingLayout.setVisibility(View.GONE);
		strikeVoiceLayout.setVisibility(View.GONE);
	}

	final void enableStrike() {
		settings.setStrikeEnabled(true);
		strikeDot1.setVisibility(View.VISIBLE);
		strikeDot2.setVisibility(View.VISIBLE);
		strikeSettingLayout.setVisibility(View.VISIBLE);
		strikeVoiceLayout.setVisibility(View.VISIBLE);
	}

	final void disableLockScreen() {
		settings.setLockScreenEnabled(false);
		lockScreenDot.setVisibility(View.GONE);
		lockScreenLayout.setVisibility(View.GONE);
	}

	final void enableLockScreen() {
		settings.setLockScreenEnabled(true);
		lockScreenDot.setVisibility(View.VISIBLE);
		lockScreenLayout.setVisibility(View.VISIBLE);
	}

	final void showLogout() {
		// A logged-out user gets a toast and no dialog.
		if (!settings.isLoggedIn()) {
			Toast.makeText(this, getString(R.string.hasLogout), Toast.LENGTH_SHORT).show();
			return;
		}

		final MessageDialog dialog = new MessageDialog(this);
		dialog.setTitle(R.string.dialog_tips);
		dialog.setMessage(getString(R.string.logoutHint));
		// The listener receives the dialog, so it holds the instance that was shown.
		dialog.setPositiveButton(R.string.btn_confirm, new LogoutClickListener(this, dialog));
		dialog.show();
	}

	final void showConfirmDialog() {
		// Null only if this is called before initConfirmDialog has run in onCreate.
		if (confirmDialog != null) {
			confirmDialog.show();
		}
	}

	final void refreshUserInfo() {
		if (settings.isLoggedIn()) {
			userInfoLayout.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
			String phone = settings.getPhone();
			String email = settings.getEmail();
			// Blank values and the literal text null in any case, such as "NULL", show the unknown
			// string instead.
			if ("".equals(phone) || "null".equalsIgnoreCase(phone)) {
				phone = getResources().getString(R.string.unkown);
			}
			if ("".equals(email) || "null".equalsIgnoreCase(email)) {
				email = getResources().getString(R.string.unkown);
			}
			phoneText.setText(phone);
			emailText.setText(email);
			// Points are always shown as 0; no stored value is read.
			integralText.setText(0 + "");
		} else {
			userInfoLayout.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
		}
	}

	final void checkUpdate() {
		UmengUpdateAgent.a(false);
		UmengUpdateAgent.a(this);
		UmengUpdateAgent.a(new UpdateCheckListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Order matters: settings must exist before initValues reads it, findViews must run before
		// setListeners and initValues touch the views, and the dialog is built before listeners so
		// a tap can show it.
		settings = new AppSettings(this);
		findViews();
		initConfirmDialog();
		setListeners();
		initValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the labels and the user block reflect
		// settings changed while the screen was away.
		refreshTimerRingtone();
		themeName.setText(ringtoneName(settings.getThemeName()));
		refreshUserInfo();
	}

}
