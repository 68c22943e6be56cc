/*
 * Stores a repeating alarm: seven weekday flags, an hour and minute with an AM/PM choice, and an
 * on switch, all loaded from the default SharedPreferences on construction. save() persists them
 * and then either schedules the next firing through AlarmIntentService and posts a persistent
 * notification naming it, or cancels both when the alarm is off. findNextAlarmTimeInMilliSecond()
 * turns the settings into an absolute time that save(), getCountDownText() and getAmPm() rely on.
 */
package com.lanvizo.avclock.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.lanvizo.avclock.AlarmIntentService;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.utils.Utils;
import com.lanvizo.avclock.view.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmSetting {

	public boolean sun;
	public boolean mon;
	public boolean tue;
	public boolean wed;
	public boolean thu;
	public boolean fri;
	public boolean sat;

	public int hour;
	public int minute;
	public Utils.AMPM ampm;

	public boolean isOn;

	private Context mContext;

	private static final String KEY_SUN = "key_sun";
	private static final String KEY_MON = "key_mon";
	private static final String KEY_TUE = "key_tue";
	private static final String KEY_WED = "key_wed";
	private static final String KEY_THU = "key_thu";
	private static final String KEY_FRI = "key_fri";
	private static final String KEY_SAT = "key_sat";
	private static final String KEY_HOUR = "key_hour";
	private static final String KEY_MINUTE = "key_minute";
	private static final String KEY_AMPM = "key_ampm";
	private static final String KEY_IS_ON = "key_is_on";

	/**
	 * Half a day and a full day in milliseconds: 43,200,000 and 86,400,000.
	 */
	private static final long HALF_DAY = 86400000 / 2;
	private static final long DAY = 86400000;

	/**
	 * One fixed id, so each notify() replaces the previous alarm notification and cancel() removes
	 * it.
	 */
	int NOTIFICATION_ID = 9988;

	public AlarmSetting(Context context) {
		mContext = context;
		load();
	}

	public void save() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_SUN, sun);
		editor.putBoolean(KEY_MON, mon);
		editor.putBoolean(KEY_TUE, tue);
		editor.putBoolean(KEY_WED, wed);
		editor.putBoolean(KEY_THU, thu);
		editor.putBoolean(KEY_FRI, fri);
		editor.putBoolean(KEY_SAT, sat);
		editor.putInt(KEY_HOUR, hour);
		editor.putInt(KEY_MINUTE, minute);
		// AM/PM is stored by enum ordinal, so reordering the enum's constants would change what
		// saved values mean.
		editor.putInt(KEY_AMPM, ampm.ordinal());
		editor.putBoolean(KEY_IS_ON, isOn);
		editor.commit();

		NotificationManager notifyMgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (isEnabled()) {

			long nextAlarmTime = findNextAlarmTimeInMilliSecond(false);

			AlarmIntentService.startActionCreate(mContext, nextAlarmTime);

			// update notification
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE ", mContext
					.getResources().getConfiguration().locale);

			// The text gives the abbreviated weekday of the next firing, then the hour, the minute
			// padded to two digits (5 becomes "05") and the AM/PM value.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					mContext)
					.setSmallIcon(R.drawable.av_clock_topbanner_icon_bg_title)
					.setContentTitle(
							mContext.getResources().getString(R.string.app_name))
					.setContentText(
							mContext.getResources().getString(
									R.string.notification_content,
									dateFormat.format(new Date(nextAlarmTime))
											+ hour
											+ ":"
											+ (minute >= 10 ? minute : ("0" + minute))
											+ " " + ampm))
					.setAutoCancel(false);
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(mContext, MainActivity.class);

			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this request code,
			// replacing its extras.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);
			Notification notification = builder.build();
			// Together with setAutoCancel(false), this keeps the notification from being removed
			// by the user's clear action or by tapping it.
			notification.flags |= Notification.FLAG_NO_CLEAR;

			notifyMgr.notify(NOTIFICATION_ID, notification);

		} else {
			AlarmIntentService.startActionCancel(mContext);
			notifyMgr.cancel(NOTIFICATION_ID);
		}
	}

	private void load() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		sun = sp.getBoolean(KEY_SUN, false);
		// Defaults for a fresh install: Monday to Friday on, weekend off, 0:00, the first AMPM
		// constant, alarm off.
		mon = sp.getBoolean(KEY_MON, true);
		tue = sp.getBoolean(KEY_TUE, true);
		wed = sp.getBoolean(KEY_WED, true);
		thu = sp.getBoolean(KEY_THU, true);
		fri = sp.getBoolean(KEY_FRI, true);
		sat = sp.getBoolean(KEY_SAT, false);
		hour = sp.getInt(KEY_HOUR, 0);
		
		minute = sp.getInt(KEY_MINUTE, 0);
		// An ordinal outside the enum's range would throw ArrayIndexOutOfBoundsException here.
		ampm = Utils.AMPM.values()[sp.getInt(KEY_AMPM, 0)];
		isOn = sp.getBoolean(KEY_IS_ON, false);

	}

	public String getCountDownText(Context context) {
		if (isOn) {
			long nextTimeInMilliSecond = findNextAlarmTimeInMilliSecond(true);
			long current = Calendar.getInstance().getTimeInMillis();
			// Integer division drops partial minutes; 150 minutes gives 2 hours and 30 minutes.
			long minuteTotal = (nextTimeInMilliSecond - current) / (1000 * 60);
			long minute = minuteTotal % 60;
			long hour = minuteTotal / 60;
			return context.getResources().getString(R.string.main_count_down,
					hour, minute);
		} else {
			return " ";
		}
	}

	public boolean isEnabled() {
		return isOn;
	}

	public boolean isAllWeekdayOff() {
		return !(sun || mon || tue || wed || thu || fri || sat);
	}

	/**
	 * 
	 * @param forText
	 *            : if true, the current time is truncated to the minute
	 *            before the next alarm time is found
	 */
	private long findNextAlarmTimeInMilliSecond(boolean forText) {
		Calendar calendarAlarm = Calendar.getInstance();

		// When forText is set, seconds are zeroed so the countdown is measured from the start of
		// the current minute.
		if (forText) {
			calendarAlarm.set(calendarAlarm.get(Calendar.YEAR),
					calendarAlarm.get(Calendar.MONTH),
					calendarAlarm.get(Calendar.DAY_OF_MONTH),
					calendarAlarm.get(Calendar.HOUR_OF_DAY),
					calendarAlarm.get(Calendar.MINUTE), 0);
		}

		long current = calendarAlarm.getTimeInMillis();
		// Sets today's date with the stored hour as hour-of-day, giving the morning reading of the
		// time; PM is added below.
		calendarAlarm.set(calendarAlarm.get(Calendar.YEAR),
				calendarAlarm.get(Calendar.MONTH),
				calendarAlarm.get(Calendar.DAY_OF_MONTH), hour, minute, 0);

		long alarmTime = calendarAlarm.getTimeInMillis();
		// get alarm time in half day
		long startTime = alarmTime - current;
		// Worked example: at 10:00 with 7:30 PM stored, 07:30 minus 10:00 is -2.5 h, plus 12 h
		// gives 9.5 h ahead.
		if (ampm == Utils.AMPM.PM) {
			startTime += HALF_DAY;
		}

		// An offset of zero or less means the time has passed today, so it moves to tomorrow; an
		// alarm set for exactly now lands a day later.
		if (startTime <= 0) {
			startTime += DAY;
		}

		// The relative offset becomes an absolute epoch time.
		startTime += System.currentTimeMillis();

		// Advances one day at a time until the candidate's weekday is enabled; with no days
		// enabled the first candidate is returned, so the loop ends within seven passes.
		while (true) {
			calendarAlarm.setTimeInMillis(startTime);
			switch (calendarAlarm.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				if (mon || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.TUESDAY:
				if (tue || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.WEDNESDAY:
				if (wed || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.THURSDAY:
				if (thu || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.FRIDAY:
				if (fri || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.SATURDAY:
				if (sat || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}

			case Calendar.SUNDAY:
				if (sun || isAllWeekdayOff()) {
					return startTime;
				} else {
					break;
				}
			}

			// for the next day
			startTime += DAY;
		}


	}
	
	public final Utils.AMPM getAmPm() {
		// Reports the AM/PM of the computed next firing time from the calendar, rather than the
		// stored ampm field.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(findNextAlarmTimeInMilliSecond(true));
		if (c.get(Calendar.AM_PM) == Calendar.AM) {
			return Utils.AMPM.AM;
		} else {
			return Utils.AMPM.PM;
		}
	}
}
