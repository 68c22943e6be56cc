/*
 * Calls Utils.setRandomBackground for the edit page and reads the BACKGROUND_EDIT last-update time
 * to tell whether a refresh ran. The static sBackgroundIndexEdit holds the index cached in this
 * process, and the test sets it by reflection. Each step builds on the stored rows and times the
 * previous one left.
 */
package com.lanvizo.avclock.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Background;
import com.lanvizo.avclock.data.LastUpdate;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

/** setRandomBackground's refresh rule. */
public class UtilsBackgroundTest extends AppTest {

    private static long stamp(AvClockDbHelper dbHelper) {
        return dbHelper.getLastUpdate(LastUpdate.Type.BACKGROUND_EDIT).getTimestamp().getTimeInMillis();
    }

    @Test
    public void refreshesOncePerProcessAndAfterADay() throws Exception {
        final AvClockDbHelper dbHelper = new AvClockDbHelper(app());
        ImageView imageView = new ImageView(app());
        Utils.setRandomBackground(app(), imageView, Utils.Page.EDIT);
        // With no background rows stored yet, the bundled title image is shown.
        assertEquals(R.drawable.av_clock_bg_title, shadowOf(imageView.getDrawable()).getCreatedFromResId());

        dbHelper.updateBackgrounds(Arrays.asList(new Background(new JSONObject().put("file_link",
                sServer.getBaseUrl() + "files/background1.png"))));
        setStatic(Utils.class, "sBackgroundIndexEdit", -1);
        Calendar recent = Calendar.getInstance();
        dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_EDIT, recent));
        // No index cached in this process: refreshes even though the stored time is recent.
        Utils.setRandomBackground(app(), imageView, Utils.Page.EDIT);
        // The refresh runs in the background, so the test polls until the stored time passes the
        // one just written.
        waitUntil(() -> stamp(dbHelper) > recent.getTimeInMillis());

        // Cached and recent: shown again without a refresh.
        long refreshed = stamp(dbHelper);
        Utils.setRandomBackground(app(), imageView, Utils.Page.EDIT);
        // settle lets queued work finish, so an unchanged time afterwards shows that no refresh
        // started.
        settle();
        assertEquals(refreshed, stamp(dbHelper));

        // Older than a day: refreshes.
        Calendar old = Calendar.getInstance();
        // 25 hours back puts the time past the one-day limit with an hour to spare.
        old.add(Calendar.HOUR_OF_DAY, -25);
        dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_EDIT, old));
        Utils.setRandomBackground(app(), imageView, Utils.Page.EDIT);
        waitUntil(() -> stamp(dbHelper) > old.getTimeInMillis());

        // A cached index past the end of a shorter list just read: picks again instead of failing.
        setStatic(Utils.class, "sBackgroundIndexEdit", 1);
        // Index 1 is past the end of the one-entry list stored above, and a minute-old time alone
        // would not refresh, so the awaited refresh comes from the out-of-range index.
        Calendar shorter = Calendar.getInstance();
        shorter.add(Calendar.MINUTE, -1);
        dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_EDIT, shorter));
        Utils.setRandomBackground(app(), imageView, Utils.Page.EDIT);
        waitUntil(() -> stamp(dbHelper) > shorter.getTimeInMillis());
    }
}
