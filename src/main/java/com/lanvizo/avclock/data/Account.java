/*
 * Keeps one shared login profile in memory, filled from the default SharedPreferences when first
 * created and written back only by save(). Setters change the in-memory fields alone, so callers
 * must call save() to persist them; logout() clears the identity fields and saves at once.
 * isLoggedIn() depends solely on the user token.
 */
package com.lanvizo.avclock.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Account {
	private static final String KEY_TYPE = "key_type";
	private static final String KEY_FACEBOOK_USER_ID = "key_facebook_user_id";
	private static final String KEY_FACEBOOK_USER_NAME = "key_facebook_user_name";
	private static final String KEY_PHOTO_PATH = "key_photo_path";
	private static final String KEY_USER_TOKEN = "key_user_token";
	private static final String KEY_SCORE = "key_score";

	/**
	 * Static, so it holds the context from whichever call first created the instance; load() and
	 * save() both read it.
	 */
	private static Context mContext;

	private static Account mInstance = null;

	private int mType;
	private String mFacebookId;
	private String mFacebookUserName;
	private String mPhotoPath;
	private String mUserToken;
	private int mScore;

	/**
	 * These defaults match the fallbacks in load(), so a fresh install and a missing key give the
	 * same values.
	 */
	private Account(Context context) {
		mContext = context;
		mType = 0;
		mFacebookId = null;
		mFacebookUserName = null;
		mPhotoPath = null;
		mUserToken = null;
		mScore = 0;

		load();
	}

	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored.
	 */
	public static Account getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Account(context);
		}
		return mInstance;
	}

	public void login() {

	}

	public void logout() {
		// mScore is not reset here, so the saved score survives a logout.
		mType = 0;
		mFacebookId = null;
		mFacebookUserName = null;
		mPhotoPath = null;
		mUserToken = null;
		save();
	}

	private void load() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mType = sp.getInt(KEY_TYPE, 0);
		mFacebookId = sp.getString(KEY_FACEBOOK_USER_ID, null);
		mFacebookUserName = sp.getString(KEY_FACEBOOK_USER_NAME, null);
		mPhotoPath = sp.getString(KEY_PHOTO_PATH, null);
		mUserToken = sp.getString(KEY_USER_TOKEN, null);
		mScore = sp.getInt(KEY_SCORE, 0);

	}

	public void save() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Every field is written, and putString with null removes that key, so cleared fields read
		// back as null.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_TYPE, mType);
		editor.putString(KEY_FACEBOOK_USER_ID, mFacebookId);
		editor.putString(KEY_FACEBOOK_USER_NAME, mFacebookUserName);
		editor.putString(KEY_PHOTO_PATH, mPhotoPath);
		editor.putString(KEY_USER_TOKEN, mUserToken);
		editor.putInt(KEY_SCORE, mScore);
		// commit() writes synchronously, unlike apply().
		editor.commit();
	}

	public boolean isLoggedIn() {
		// Null and empty tokens both count as logged out.
		return !TextUtils.isEmpty(mUserToken);
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public String getFacebookId() {
		return mFacebookId;
	}

	public void setFacebookId(String mFacebookId) {
		this.mFacebookId = mFacebookId;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}

	public void setPhotoPath(String mPhotoPath) {
		this.mPhotoPath = mPhotoPath;
	}

	public String getFacebookUserName() {
		return mFacebookUserName;
	}

	public void setFacebookUserName(String mFacebookUserName) {
		this.mFacebookUserName = mFacebookUserName;
	}

	public String getUserToken() {
		return mUserToken;
	}

	public void setUserToken(String mUserToken) {
		this.mUserToken = mUserToken;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int mScore) {
		this.mScore = mScore;
	}

}
