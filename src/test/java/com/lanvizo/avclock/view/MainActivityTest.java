/*
 * Tests the drawer and main page of MainActivity and supplies the static helpers EditFragmentTest
 * imports: launchMain, page, click and drawableRes. launchMain and click idle the main looper for
 * a second after acting, so that fragment transactions and delayed UI work finish before a test
 * reads views. The main-page test saves an alarm first, then checks that the page mirrors it, that
 * switching on schedules an alarm and posts one notification, and that switching off clears both.
 */
package com.lanvizo.avclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The drawer menu and the main page. */
public class MainActivityTest extends AppTest {

    static MainActivity launchMain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A second of idle time runs work posted during start-up before the activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    static Fragment page(Activity activity) {
        // The page is whichever fragment currently fills the main container.
        return activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets fragment transactions and delayed UI work finish before
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int drawableRes(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, for comparison with
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The left or right edge of a laid-out view on the screen. */
    private static int screenX(Activity activity, int id, boolean right) {
        View view = activity.findViewById(id);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adding the width gives the right edge: a view at x 40 that is 60 wide gives 40, or 100
        // for the right edge.
        return location[0] + (right ? view.getWidth() : 0);
    }

    @Test
    public void drawerOpensEachPageAndBackAsksToExit() {
        MainActivity activity = launchMain();
        click(activity, R.id.drawer_btn_menu);
        assertTrue(activity.findViewById(R.id.main_drawer_btn_home).isShown());
        // The menu button toggles the drawer: the home entry shows after one click and hides after
        // the next.
        click(activity, R.id.drawer_btn_menu);
        assertTrue(!activity.findViewById(R.id.main_drawer_btn_home).isShown());

        int[] buttons = {R.id.main_drawer_btn_mail, R.id.main_drawer_btn_clock, R.id.main_drawer_btn_collection,
                R.id.main_drawer_btn_setup, R.id.main_drawer_btn_home};
        Class<?>[] pages = {MailFragment.class, EditFragment.class, CollectionFragment.class, SetupFragment.class,
                MainFragment.class};
        // The drawer is reopened before each entry; home comes last, so back is later pressed on
        // MainFragment.
        for (int i = 0; i < buttons.length; i++) {
            click(activity, R.id.drawer_btn_menu);
            click(activity, buttons[i]);
            assertEquals(pages[i], page(activity).getClass());
        }

        activity.onBackPressed();
        // Back asks to exit; the positive button confirms, and the activity finishes once the
        // looper idles.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainPageShowsTheStoredAlarmAndSwitchesItOnAndOff() {
        // With a user token set, switching on leaves the login hint hidden, as asserted further
        // down.
        Account.getInstance(app()).setUserToken("token");
        AlarmSetting setting = new AlarmSetting(app());
        setting.hour = 7;
        setting.minute = 35;
        setting.ampm = Utils.AMPM.PM;
        setting.sat = true;
        setting.isOn = false;
        setting.save();
        runStartedServices();

        MainActivity activity = launchMain();
        assertEquals(R.drawable.digital_clock_hr_7_bg_title, drawableRes(activity, R.id.clock_hour));
        assertTrue(activity.findViewById(R.id.main_btn_sat).isSelected());
        assertTrue(!activity.findViewById(R.id.main_btn_sun).isSelected());
        // main_alarm_off being selected mirrors isOn being false in the stored setting.
        assertTrue(activity.findViewById(R.id.main_alarm_off).isSelected());
        // The header's clock and weekday stand whole between the Menu and Mail buttons.
        assertTrue(screenX(activity, R.id.drawer_btn_menu, true) <= screenX(activity, R.id.main_now_clock_view, false));
        assertTrue(screenX(activity, R.id.main_now_weekday, true) <= screenX(activity, R.id.drawer_btn_mail, false));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        click(activity, R.id.main_alarm_on);
        runStartedServices();
        assertTrue(((TextView) activity.findViewById(R.id.main_count_down)).getText().toString().endsWith("min to the alarm"));
        assertTrue(new AlarmSetting(app()).isOn);
        assertTrue(nextAlarm() != null);
        // Switching on posts exactly one notification; switching off below removes it along with
        // the scheduled alarm.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(View.GONE, activity.findViewById(R.id.main_login_hint).getVisibility());

        click(activity, R.id.main_alarm_off);
        runStartedServices();
        assertNull(nextAlarm());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void recreatedMainPageStillHearsTheMinuteTick() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate builds a new instance, so that instance must register for the tick itself for
        // the countdown to change.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView countDown = (TextView) controller.get().findViewById(R.id.main_count_down);
        countDown.setText("stale");
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // The tick rewrote the text to a single space, the countdown shown for an alarm that is
        // off.
        assertEquals(" ", countDown.getText().toString());
    }

    @Test
    public void loggedOutSwitchOnShowsLoginHint() {
        MainActivity activity = launchMain();
        click(activity, R.id.main_alarm_on);
        // Without a token, switching on shows the login hint, whose login button opens
        // LoginActivity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_login_hint).getVisibility());
        click(activity, R.id.main_login_hint_login);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
