/*
 * Runs one ringing cycle: a logged-in user saves a switched-on alarm, the alarm fires and starts
 * AlarmActivity as a new task, and the activity plays a tone under three sliding answer options. A
 * wrong slide marks that option with the red ban image; the right one finishes the activity,
 * raises the score to 20, opens the collection page and delivers one coupon to the test server.
 * Each step reads state left by the one before, so the order matters.
 */
package com.lanvizo.avclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

public class AlarmActivityTest extends AppTest {

    /** Slides the option's arrow to the right end and lets go. */
    private static void slide(UnlockView option) {
        ImageView arrow = (ImageView) option.findViewById(R.id.unlock_arraw);
        long time = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // x 5000 lies far past any view width, so the arrow reaches the right end whatever the
        // layout size.
        arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5000, 10, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5000, 10, 0));
    }

    @Test
    public void alarmRingsWithAQuestionAndTheRightAnswerEarnsPointsAndACoupon() throws Exception {
        logIn("fb-alarm");
        Robolectric.setupActivity(MainActivity.class);
        waitForStartupSync();
        // Every data source reports a 1000 ms duration with no preparation delay, so the player
        // can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmSetting setting = new AlarmSetting(app());
        setting.isOn = true;
        setting.save();
        runStartedServices();

        fireAlarm();
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
        assertTrue((ring.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Services started while ringing schedule the following alarm, so one is pending again.
        runStartedServices();
        assertTrue(nextAlarm() != null);

        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, ring).setup();
        AlarmActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnlockView[] options = {(UnlockView) activity.findViewById(R.id.ringing_unlock_view_a),
                (UnlockView) activity.findViewById(R.id.ringing_unlock_view_b),
                (UnlockView) activity.findViewById(R.id.ringing_unlock_view_c)};
        String first = ((TextView) options[0].findViewById(R.id.unlock_answer)).getText().toString();
        Question question = null;
        // The question is found by its first option's text; if none matched it would stay null and
        // the parse below would throw.
        for (Question stored : new AvClockDbHelper(app()).getAllQuestions(true)) {
            if (stored.opt1.equals(first)) question = stored;
        }
        // mPlayer is private, so reflection reads it to check that the tone is playing.
        Field player = AlarmActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(activity)).isPlaying());

        // answer is 1-based: "2" gives index 1, and the wrong pick is then index 2, the next
        // option round the three.
        int right = Integer.parseInt(question.answer) - 1;
        UnlockView wrong = options[(right + 1) % 3];
        slide(wrong);
        assertEquals(R.drawable.clock_ring_page_answer4_red_ban_btn_bg_title, shadowOf(
                ((ImageView) wrong.findViewById(R.id.unlock_arraw)).getDrawable()).getCreatedFromResId());
        slide(options[right]);
        assertTrue(activity.isFinishing());
        assertEquals(20, Account.getInstance(app()).getScore());
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.FRAGMENT_COLLECTION, collection.getIntExtra(MainActivity.EXTRA_FRAGMENT, 0));
        waitUntil(() -> serverCoupons().length() == 1);
        // Runs the stop and destroy callbacks before the test ends.
        controller.pause().stop().destroy();
    }
}
