/*
 * Robolectric tests that drive MainActivity into the collection, mail and alarm pages and check
 * what each shows once server data has come in. Each test launches the activity with
 * MainActivityTest's launchMain and switches pages with loadFragment. It then runs the main looper
 * ahead or polls with waitUntil until the list adapters fill. Logged-in tests start with logIn,
 * and the collection test first adds coupons through APIClient so the page has server rows.
 * Started activities and intents are read back from Robolectric's shadow of the activity.
 */
package com.lanvizo.avclock.view;

import static com.lanvizo.avclock.view.MainActivityTest.click;
import static com.lanvizo.avclock.view.MainActivityTest.launchMain;
import static com.lanvizo.avclock.view.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APIClient;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

/** Pages filled from the server: collection, mail and "get". */
public class ServerPagesTest extends AppTest {

    /**
     * Launches MainActivity and switches to the given page. It then runs the main looper one
     * second ahead so posted work, such as the fragment transaction and its queued callbacks, is
     * done before the caller looks up views.
     */
    private static MainActivity open(int fragment) {
        MainActivity activity = launchMain();
        activity.loadFragment(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void collectionListsCouponsDeletesOneAndOpensItsTabs() {
        logIn("fb-collection");
        // Two coupons are added and the next line polls the server until both are stored, so the
        // list below is expected to count exactly 2.
        APIClient.getInstance().postAddCoupon(app(), null);
        APIClient.getInstance().postAddCoupon(app(), null);
        waitUntil(() -> serverCoupons().length() == 2);
        MainActivity activity = open(MainActivity.FRAGMENT_COLLECTION);
        final ListView list = (ListView) activity.findViewById(R.id.collection_view_listview);
        // The adapter can still be null before the coupon list arrives, so null is checked before
        // getCount.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // With a null convertView, getView builds a fresh row for position 0. Clicking its first
        // footer button is expected to delete that coupon, so both the adapter and the server go
        // from 2 to 1.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.collection_list_view_row_item_footer_btn1).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, serverCoupons().length());
        settle();

        // Switching tabs away and back after the delete checks that the bottom actions still open
        // their pages.
        click(activity, R.id.action_alarm);
        assertTrue(page(activity) instanceof AlarmFragment);
        click(activity, R.id.action_collection);
        settle();
        click(activity, R.id.action_mail);
        assertTrue(page(activity) instanceof MailFragment);
    }

    @Test
    public void couponListArrivingAfterThePageWasLeftIsDropped() {
        logIn("fb-left");
        MainActivity activity = launchMain();
        activity.loadFragment(MainActivity.FRAGMENT_COLLECTION);
        // executePendingTransactions commits each page swap at once, so the collection page is
        // left before its coupon request can be answered.
        activity.getFragmentManager().executePendingTransactions();
        activity.loadFragment(MainActivity.FRAGMENT_MAIN);
        activity.getFragmentManager().executePendingTransactions();
        // Once pending work has settled, the main page must still be showing, so a coupon list
        // that arrives late must not change the page.
        settle();
        assertTrue(page(activity) instanceof MainFragment);
    }

    @Test
    public void loggedOutCollectionIsEmptyAndOpensLogin() {
        // Without logIn, the collection shows its empty view, and its button is expected to start
        // LoginActivity.
        MainActivity activity = open(MainActivity.FRAGMENT_COLLECTION);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collection_view_listview_empty).getVisibility());
        click(activity, R.id.collection_empty_button);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailPageListsTheServerMailsOfTheLanguage() {
        MainActivity activity = open(MainActivity.FRAGMENT_MAIL);
        final ListView list = (ListView) activity.findViewById(R.id.mail_listview);
        // Two mails are expected. Each item is a map read by its content and update_time keys.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("content").toString().startsWith("New this week"));
        assertEquals("2026-02-02 08:00:00", ((Map<?, ?>) list.getAdapter().getItem(1)).get("update_time"));
    }

    @Test
    public void getPageShowsTheAlarmAdWhichOpensItsSite() {
        // A first launch followed by waitForStartupSync lets startup syncing finish before a
        // second activity opens on the alarm page, where the ad image is expected to be visible.
        launchMain();
        waitForStartupSync();
        MainActivity activity = open(MainActivity.FRAGMENT_ALARM);
        View ad = activity.findViewById(R.id.alarm_page_ad_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // Clicking the ad starts an ACTION_VIEW intent whose data is the ad's site address.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.partner.example/home.aspx", site.getDataString());
    }
}
