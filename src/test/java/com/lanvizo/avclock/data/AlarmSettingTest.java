package com.lanvizo.avclock.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.utils.Utils;

import org.junit.Test;

import java.util.Calendar;

/** AlarmSetting's next alarm time (as scheduled) and countdown. */
public class AlarmSettingTest extends AppTest {

    /** Saves a setting for the given 24-hour time with only the given weekday on (all off when day is 0). */
    private long schedule(int hourOfDay, int minute, int day) {
        AlarmSetting setting = new AlarmSetting(app());
        setting.sun = day == Calendar.SUNDAY;
        setting.mon = day == Calendar.MONDAY;
        setting.tue = day == Calendar.TUESDAY;
        setting.wed = day == Calendar.WEDNESDAY;
        setting.thu = day == Calendar.THURSDAY;
        setting.fri = day == Calendar.FRIDAY;
        setting.sat = day == Calendar.SATURDAY;
        setting.hour = hourOfDay % 12;
        setting.minute = minute;
        setting.ampm = hourOfDay >= 12 ? Utils.AMPM.PM : Utils.AMPM.AM;
        setting.isOn = true;
        setting.save();
        runStartedServices();
        return nextAlarm().triggerAtTime;
    }

    private static Calendar at(int daysAhead, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    private static void assertMinute(Calendar expected, long actual) {
        assertEquals(expected.getTimeInMillis() / 60000, actual / 60000);
    }

    @Test
    public void nextAlarmIsLaterTodayOrTomorrowWhenAllDaysAreOff() {
        Calendar now = Calendar.getInstance();
        // An hour ahead (PM or AM as the clock says) rings today; an hour ago rings tomorrow.
        int later = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        int daysLater = later == 0 ? 1 : 0;
        assertMinute(at(daysLater, later, now.get(Calendar.MINUTE)), schedule(later, now.get(Calendar.MINUTE), 0));
        int earlier = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
        int daysEarlier = earlier == 23 ? 0 : 1;
        assertMinute(at(daysEarlier, earlier, now.get(Calendar.MINUTE)), schedule(earlier, now.get(Calendar.MINUTE), 0));
    }

    @Test
    public void nextAlarmSkipsDaysThatAreOff() {
        Calendar inTwoDays = at(2, 19, 30);
        assertMinute(inTwoDays, schedule(19, 30, inTwoDays.get(Calendar.DAY_OF_WEEK)));
        Calendar inSixDays = at(6, 6, 5);
        assertMinute(inSixDays, schedule(6, 5, inSixDays.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * The countdown for an alarm set the given minutes from now, read again when the minute turns
     * meanwhile. It reads the clock twice, so it may count one minute less than the offset.
     */
    private static String countdownIn(AlarmSetting setting, int minutesAhead) {
        while (true) {
            Calendar target = Calendar.getInstance();
            int minuteBefore = target.get(Calendar.MINUTE);
            target.add(Calendar.MINUTE, minutesAhead);
            setting.hour = target.get(Calendar.HOUR);
            setting.minute = target.get(Calendar.MINUTE);
            setting.ampm = target.get(Calendar.AM_PM) == Calendar.PM ? Utils.AMPM.PM : Utils.AMPM.AM;
            String text = setting.getCountDownText(app());
            if (Calendar.getInstance().get(Calendar.MINUTE) == minuteBefore) {
                return text;
            }
        }
    }

    private static void assertCountdown(String expected, String oneMinuteLess, String actual) {
        assertTrue(actual, actual.equals(expected) || actual.equals(oneMinuteLess));
    }

    @Test
    public void countdownCountsWholeMinutesAndIsBlankWhenOff() {
        AlarmSetting setting = new AlarmSetting(app());
        setting.sun = setting.mon = setting.tue = setting.wed = setting.thu = setting.fri = setting.sat = false;
        setting.isOn = true;
        assertCountdown("2 h 5 min to the alarm", "2 h 4 min to the alarm", countdownIn(setting, 125));
        setting.isOn = false;
        assertEquals(" ", setting.getCountDownText(app()));
        // An alarm due this very minute (an offset of exactly 0) is next due tomorrow, not now.
        setting.isOn = true;
        assertCountdown("24 h 0 min to the alarm", "23 h 59 min to the alarm", countdownIn(setting, 0));
    }
}
