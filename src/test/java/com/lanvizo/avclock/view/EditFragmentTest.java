/*
 * Drives the edit page inside MainActivity, using helpers from MainActivityTest. Touches on the
 * dial set the hour, or a minute once a minute digit is chosen; the AM/PM and weekday buttons
 * toggle; saving stores an AlarmSetting switched on, schedules it and returns to the main page.
 * Results are read from the drawable resource each image view shows.
 */
package com.lanvizo.avclock.view;

import static com.lanvizo.avclock.view.MainActivityTest.click;
import static com.lanvizo.avclock.view.MainActivityTest.drawableRes;
import static com.lanvizo.avclock.view.MainActivityTest.launchMain;
import static com.lanvizo.avclock.view.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.utils.Utils;

import org.junit.Test;

/** The edit page: dial, AM/PM, weekdays, save and tone. */
public class EditFragmentTest extends AppTest {

    /** Touches the 200 x 200 dial at the given angle, clockwise from 12 o'clock. */
    private static void touchDial(MainActivity activity, double degrees) {
        View dial = activity.findViewById(R.id.edit_set_circle);
        // Subtracting 90 degrees turns a clockwise-from-12 angle into the angle cos and sin
        // expect, since screen y grows downward: 0 degrees gives (100, 20), straight above the
        // centre, and 95 gives about (180, 107).
        double radians = Math.toRadians(degrees - 90);
        float x = (float) (100 + 80 * Math.cos(radians));
        float y = (float) (100 + 80 * Math.sin(radians));
        // A single down event is enough for the dial to take a value, as the assertions show.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static MainActivity openEdit() {
        MainActivity activity = launchMain();
        click(activity, R.id.main_btn_edit);
        assertTrue(page(activity) instanceof EditFragment);
        return activity;
    }

    @Test
    public void dialAmPmAndWeekdaysAreSavedSwitchedOn() {
        MainActivity activity = openEdit();
        // 95 degrees falls in the sector from 90 to 120, which is hour 3.
        touchDial(activity, 95);
        assertEquals(R.drawable.edit_clock_hr_3, drawableRes(activity, R.id.edit_hour));
        click(activity, R.id.edit_minute_ones);
        // In minute mode each minute spans 6 degrees, so 272 reads as minute 45.
        touchDial(activity, 272);
        assertEquals(R.drawable.edit_clock_minute_tens_4, drawableRes(activity, R.id.edit_minute_tens));
        assertEquals(R.drawable.edit_clock_minute_ones_5, drawableRes(activity, R.id.edit_minute_ones));
        click(activity, R.id.edit_ampm);
        assertTrue(activity.findViewById(R.id.edit_ampm).isSelected());
        // Sun goes on, and Mon, which starts on like Tue, goes off.
        click(activity, R.id.edit_btn_sun);
        click(activity, R.id.edit_btn_mon);

        click(activity, R.id.edit_save);
        runStartedServices();
        AlarmSetting setting = new AlarmSetting(app());
        assertEquals(3, setting.hour);
        assertEquals(45, setting.minute);
        assertEquals(Utils.AMPM.PM, setting.ampm);
        assertTrue(setting.sun && !setting.mon && setting.tue && !setting.sat);
        assertTrue(setting.isOn);
        assertTrue(nextAlarm() != null);
        assertTrue(page(activity) instanceof MainFragment);
    }

    @Test
    public void dialMapsAnglesToSectorsAndCrossingTwelveFlipsAmPm() {
        MainActivity activity = openEdit();
        // Each hour spans 30 degrees: 0 and 29 give 12, 30 gives 1, 181 gives 6 and 359 gives 11.
        double[] angles = {0, 29, 30, 181, 359};
        int[] hourImages = {R.drawable.edit_clock_hr_12, R.drawable.edit_clock_hr_12, R.drawable.edit_clock_hr_1,
                R.drawable.edit_clock_hr_6, R.drawable.edit_clock_hr_11};
        for (int i = 0; i < angles.length; i++) {
            touchDial(activity, angles[i]);
            assertEquals("angle " + angles[i], hourImages[i], drawableRes(activity, R.id.edit_hour));
        }
        // Only a step between 11 and 12 o'clock flips AM/PM, either way.
        assertTrue(!activity.findViewById(R.id.edit_ampm).isSelected());
        // Going from 11 at 359 degrees to 12 at 10 degrees crosses twelve and selects PM; going
        // back to 350 clears it.
        touchDial(activity, 10);
        assertTrue(activity.findViewById(R.id.edit_ampm).isSelected());
        touchDial(activity, 350);
        assertTrue(!activity.findViewById(R.id.edit_ampm).isSelected());
        click(activity, R.id.edit_minute_tens);
        // 6 degrees is minute 01 and 359 is minute 59, rounding down within each 6-degree step.
        touchDial(activity, 6);
        assertEquals(R.drawable.edit_clock_minute_ones_1, drawableRes(activity, R.id.edit_minute_ones));
        touchDial(activity, 359);
        assertEquals(R.drawable.edit_clock_minute_tens_5, drawableRes(activity, R.id.edit_minute_tens));
        assertEquals(R.drawable.edit_clock_minute_ones_9, drawableRes(activity, R.id.edit_minute_ones));
    }

    @Test
    public void toneButtonOpensEditTone() {
        MainActivity activity = openEdit();
        click(activity, R.id.edit_tone);
        assertEquals(EditToneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
