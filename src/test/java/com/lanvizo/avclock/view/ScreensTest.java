/*
 * Covers several smaller screens, each started through Robolectric and checked through the intents
 * it starts or the views it shows: WebActivity's page choice by locale and its ad, redeem and
 * exchange, the three-page guide and the tone chooser. The last test also checks that opening the
 * redeem screen after the start-up sync writes a fresh BACKGROUND_REDEEM time.
 */
package com.lanvizo.avclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.LastUpdate;
import com.lanvizo.avclock.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Locale;

/** The web, redeem, exchange, guide and edit-tone screens; backgrounds and the app's own ad. */
public class ScreensTest extends AppTest {

    private static String webPage(WebActivity.WebType type) {
        // The page type travels as the enum's ordinal, so the int selects a page by WebType's
        // declaration order.
        Intent intent = new Intent(app(), WebActivity.class).putExtra(WebActivity.NAME_WEB_TYPE, type.ordinal());
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Reads the URL the WebView was last told to load, without rendering it.
        return shadowOf((WebView) activity.findViewById(R.id.web_webview)).getLastLoadedUrl();
    }

    @Test
    public void webPagesFollowTheLocale() {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally.
        try {
            Locale.setDefault(Locale.US);
            assertEquals("file:///android_asset/policy.html", webPage(WebActivity.WebType.PRIVACY));
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // US English gets the plain policy asset, while simplified Chinese gets the zh_cn
            // question asset.
            assertEquals("file:///android_asset/question_zh_cn.html", webPage(WebActivity.WebType.QA));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void redeemShowsTheScoreAndExchangeTheCouponImage() {
        Account.getInstance(app()).setScore(50);
        RedeemActivity redeem = Robolectric.setupActivity(RedeemActivity.class);
        assertEquals("Score: 50", ((TextView) redeem.findViewById(R.id.redeem_score)).getText().toString());
        redeem.findViewById(R.id.redeem_exchange).performClick();
        assertEquals(ExchangeActivity.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
        // Exchange starts ExchangeActivity and closes the redeem screen.
        assertTrue(redeem.isFinishing());

        Intent intent = new Intent(app(), ExchangeActivity.class)
                .putExtra(ExchangeActivity.EXTRA_COUPON_FILE, sServer.getBaseUrl() + "files/coupon.png");
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        final ImageView image = (ImageView) exchange.findViewById(R.id.exchange_image);
        // The coupon image arrives from the test server asynchronously, so the test polls for a
        // drawable.
        waitUntil(() -> image.getDrawable() != null);
        exchange.findViewById(R.id.exchange_confirm).performClick();
        assertTrue(exchange.isFinishing());
    }

    @Test
    public void guideHasThreePagesAndStartOpensMain() {
        OobeActivity oobe = Robolectric.setupActivity(OobeActivity.class);
        ViewPager pager = (ViewPager) oobe.findViewById(R.id.oobe_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(oobe.findViewById(R.id.oobe_indicator_0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(oobe.findViewById(R.id.oobe_indicator_1).isSelected());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On the last page the indicator row turns INVISIBLE once delayed work has run.
        assertEquals(View.INVISIBLE, oobe.findViewById(R.id.oobe_indicator_container).getVisibility());
        View start = null;
        // The pager holds several pages as children, so the visible start button is searched for
        // among them; if none were visible, the click would throw on null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.oobe_start);
            if (button.getVisibility() == View.VISIBLE) start = button;
        }
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(oobe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(oobe.isFinishing());
    }

    @Test
    public void editToneOpensTheToneLink() {
        EditToneActivity activity = Robolectric.setupActivity(EditToneActivity.class);
        activity.findViewById(R.id.edit_tone_choose).performClick();
        assertEquals(Utils.URL_GOOGLE_PLAY_CHOOSE_TONE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedPictureIsShownAndOwnAdOpensItsSite() {
        Robolectric.setupActivity(MainActivity.class);
        waitForStartupSync();
        final AvClockDbHelper dbHelper = new AvClockDbHelper(app());
        // The second of slack keeps a stamp written within the current second from being missed.
        final long before = System.currentTimeMillis() - 1000;
        Robolectric.setupActivity(RedeemActivity.class);
        waitUntil(() -> dbHelper.getLastUpdate(LastUpdate.Type.BACKGROUND_REDEEM).getTimestamp().getTimeInMillis() > before);

        WebActivity web = Robolectric.setupActivity(WebActivity.class);
        // After the start-up sync, a plain WebActivity shows the ad, and a click opens its site
        // address.
        View ad = web.findViewById(R.id.web_ad_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertEquals("http://www.app.example/offer", shadowOf(web).getNextStartedActivity().getDataString());
    }
}
