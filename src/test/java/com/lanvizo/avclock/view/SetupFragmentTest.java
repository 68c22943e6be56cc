/*
 * Robolectric tests of the settings list that MainActivity shows as its setup page, once logged
 * out and once logged in. openSetup stores the launched activity in mActivity, and tap reads
 * started activities from it, so openSetup must run before tap. Each item is located by its
 * SETTING_ITEM value in the adapter and clicked. Then the intent it starts, the dialog it shows or
 * the account state is checked.
 */
package com.lanvizo.avclock.view;

import static com.lanvizo.avclock.view.MainActivityTest.launchMain;
import static com.lanvizo.avclock.view.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SetupFragmentTest extends AppTest {

    private MainActivity mActivity;

    private ListView openSetup() {
        mActivity = launchMain();
        mActivity.loadFragment(MainActivity.FRAGMENT_SETUP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ListView) mActivity.findViewById(R.id.setup_listview);
    }

    /**
     * Scans the adapter for the position that holds item and clicks it, passing the position also
     * as the row id. It runs the main looper one second so the click's work completes, then
     * returns the next started activity, or null if none was started. An item that is not listed
     * fails the test.
     */
    private Intent tap(ListView list, SetupFragment.SETTING_ITEM item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return shadowOf(mActivity).getNextStartedActivity();
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void loggedOutItemsOpenTheirScreens() {
        // A first launch followed by waitForStartupSync lets startup syncing finish; openSetup
        // then launches a second activity.
        launchMain();
        waitForStartupSync();
        ListView list = openSetup();
        // Logged out, the list holds 7 items with LOGIN at position 0. That row's second button is
        // expected to start LoginActivity.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(SetupFragment.SETTING_ITEM.LOGIN, list.getAdapter().getItem(0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.setup_list_item_login_btn2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // The web type extra defaults to -1, so a missing extra fails both checks; QA expects 1
        // and PRIVACY expects 0.
        assertEquals(1, tap(list, SetupFragment.SETTING_ITEM.QA).getIntExtra(WebActivity.NAME_WEB_TYPE, -1));
        assertEquals(0, tap(list, SetupFragment.SETTING_ITEM.PRIVACY).getIntExtra(WebActivity.NAME_WEB_TYPE, -1));
        assertEquals(ContactActivity.class.getName(), tap(list, SetupFragment.SETTING_ITEM.CONTACT).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap(list, SetupFragment.SETTING_ITEM.WEB).getAction());
        // SHARE starts no activity here. It shows a dialog, and the latest dialog's title is
        // checked instead.
        tap(list, SetupFragment.SETTING_ITEM.SHARE);
        assertEquals("AV Clock", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
        assertEquals(OobeActivity.class.getName(), tap(list, SetupFragment.SETTING_ITEM.NEWBIE).getComponent().getClassName());
        // After all the taps, the activity is still expected to show the main page.
        assertTrue(page(mActivity) instanceof MainFragment);
    }

    @Test
    public void loggedInItemsShowTheAccountCreditAndLogout() {
        logIn("fb-setup");
        Account.getInstance(app()).setFacebookUserName("Setup User");
        ListView list = openSetup();
        // Logged in, the list grows from 7 to 9 items, with ACCOUNT at position 6.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(SetupFragment.SETTING_ITEM.ACCOUNT, list.getAdapter().getItem(6));
        assertEquals(RedeemActivity.class.getName(), tap(list, SetupFragment.SETTING_ITEM.CREDIT).getComponent().getClassName());
        // LOGOUT must clear the account's login and leave the main page showing.
        tap(list, SetupFragment.SETTING_ITEM.LOGOUT);
        assertFalse(Account.getInstance(app()).isLoggedIn());
        assertTrue(page(mActivity) instanceof MainFragment);
    }
}
