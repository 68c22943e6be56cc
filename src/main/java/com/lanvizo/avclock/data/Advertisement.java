/*
 * Holds one advertisement record, made of an id, a file link and a site link, restored from the
 * default SharedPreferences on construction. parseFromJson() replaces and persists the record only
 * when all three incoming values are non-empty; otherwise the previous record stays both in memory
 * and in storage.
 */
package com.lanvizo.avclock.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvizo.avclock.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Advertisement {

	private Context context;
	private String id;
	public String fileLink;
	public String siteLink;

	private static final String KEY_AD_ID = "key_ad_id";
	private static final String KEY_AD_FILE_LINK = "key_ad_file_link";
	private static final String KEY_AD_SITE_LINK = "key_ad_site_link";

	public Advertisement(Context context) {
		this.context = context;
		load();
	}

	/**
	 * Put advertisement data into local storage if it is valid
	 */
	public void parseFromJson(JSONObject jsonObject) throws JSONException {
		// optString returns an empty string for an absent key instead of throwing, so a missing
		// field fails the check below.
		String tmpId = jsonObject.optString("id");
		String tmpFileLink = jsonObject.optString("file_link");
		String tmpSiteLink = jsonObject.optString("site_link");
		// All-or-nothing: one empty field leaves all three current values unchanged.
		if (isValid(tmpId, tmpFileLink, tmpSiteLink)) {
			this.id = tmpId;
			this.fileLink = tmpFileLink;
			this.siteLink = tmpSiteLink;
			Utils.logd("parse ad successfully");
			save();
		} else {
			Utils.logw("failed to parse ad");
		}
	}

	private void load() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Absent keys load as null, so isValid() stays false until a valid parse has been saved.
		id = sp.getString(KEY_AD_ID, null);
		fileLink = sp.getString(KEY_AD_FILE_LINK, null);
		siteLink = sp.getString(KEY_AD_SITE_LINK, null);
	}

	private void save() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_AD_ID, id);
		editor.putString(KEY_AD_FILE_LINK, fileLink);
		editor.putString(KEY_AD_SITE_LINK, siteLink);
		editor.commit();
	}

	public boolean isValid() {
		return isValid(id, fileLink, siteLink);
	}

	private boolean isValid(String t_id, String t_fileLink, String t_siteLink) {
		// TextUtils.isEmpty is true for both null and "", so each of the three must have at least
		// one character.
		return !(TextUtils.isEmpty(t_id) || TextUtils.isEmpty(t_fileLink) || TextUtils
				.isEmpty(t_siteLink));
	}

	@Override
	public String toString() {
		return "id: " + this.id + ", file link: " + this.fileLink
				+ ", site link: " + this.siteLink;
	}
}
