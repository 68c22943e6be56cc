/*
 * Full-screen ringing screen for an alarm. onCreate picks a random question from the database,
 * binds its three options to UnlockViews with the right one flagged, and starts looping audio from
 * the question's file and a background vibration loop. It also wakes the device, disables the
 * keyguard and requests an ad. onResume shows the page background and keeps the ClockView current
 * through a time-tick receiver that onPause removes. A right answer leads to onUnlock, which
 * scores by the wrong tries counted in onWrong, saves the account, posts a coupon and opens
 * MainActivity. onDestroy stops the sound, ends the vibration loop through mStop and releases the
 * wake lock.
 */
package com.lanvizo.avclock.view;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Question;
import com.lanvizo.avclock.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class AlarmActivity extends AdvertisementActivity implements UnlockViewCallback {

    private ClockView mClockView;
    private UnlockView mUnlockViewAnswerA;
    private UnlockView mUnlockViewAnswerB;
    private UnlockView mUnlockViewAnswerC;
    private MediaPlayer mPlayer;
    private Vibrator mVibrator;

    /**
     * Written on the main thread and read by VibrateOperation's worker thread, so it is volatile
     * and the loop sees the stop.
     */
    private volatile boolean mStop = false;

    private BroadcastReceiver mTimeTickerReceiver;
    private Question mQuestion;
    /**
     * Counts wrong answers before the right one; onUnlock turns it into the points awarded.
     */
    private int mChance = 0;
    private PowerManager.WakeLock mWakelock;
    KeyguardManager.KeyguardLock mKeyguardLock;
    private ImageView mImageViewBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before the vibration task starts, so its loop runs until onDestroy sets it.
        mStop = false;
        setContentView(R.layout.activity_alarm);
        // These ad view fields come from AdvertisementActivity and are set after setContentView,
        // so findViewById can find them before super.onCreate runs.
        mImageViewAd = (ImageView) findViewById(R.id.alarm_ad_image);
        mAdView = (AdView) findViewById(R.id.alarm_admob_view);
        super.onCreate(savedInstanceState);

        // These flags let the window show over the lock screen and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        //set background
        mImageViewBackground = (ImageView) findViewById(R.id.ringing_background);

        mClockView = (ClockView) findViewById(R.id.ringing_now_clock_view);
        mClockView.setType(ClockView.TYPE_CLOCK.RINGING);

        mQuestion = getRandomQuestion();

        Utils.logd("question: " + mQuestion.toString());

        // The answer text is parsed as a 1-based option number. For "2", only B gets true as its
        // correct flag, while A and C get false.
        int answer = Integer.parseInt(mQuestion.answer);
        mUnlockViewAnswerA = (UnlockView) findViewById(R.id.ringing_unlock_view_a);
        mUnlockViewAnswerA.setAnswerAndCallback(mQuestion.opt1, answer == 1, this);
        mUnlockViewAnswerB = (UnlockView) findViewById(R.id.ringing_unlock_view_b);
        mUnlockViewAnswerB.setAnswerAndCallback(mQuestion.opt2, answer == 2, this);
        mUnlockViewAnswerC = (UnlockView) findViewById(R.id.ringing_unlock_view_c);
        mUnlockViewAnswerC.setAnswerAndCallback(mQuestion.opt3, answer == 3, this);

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibration runs on the AsyncTask's worker thread; the string parameter is not read.
        new VibrateOperation().execute("");

        try {
            // audioPath is opened as a file path, and its descriptor becomes the player's data
            // source.
            FileInputStream fis = new FileInputStream(mQuestion.audioPath);
            FileDescriptor fd = fis.getFD();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(fd);
            // The player holds its own copy of the descriptor.
            fis.close();
            // Playback loops until onDestroy stops it; prepare runs synchronously so start follows
            // a ready player. On IOException the trace is printed and the screen goes on without
            // sound, while vibration keeps running.
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        wakeDevice();

        // Hide ads in the beginning, show later when admob loads data
        mAdView.setVisibility(View.GONE);
        mImageViewAd.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener shows only the AdView once an ad arrives; mImageViewAd stays hidden here.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set background image
        Utils.setRandomBackground(this, mImageViewBackground, Utils.Page.RINGING);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // A new receiver is made on each resume and is unregistered in onPause. ACTION_TIME_TICK
        // arrives once a minute.
        mTimeTickerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                setCurrentTime();
            }
        };

        registerReceiver(mTimeTickerReceiver, intentFilter);
        // The clock is set at once rather than waiting up to a minute for the first tick.
        setCurrentTime();

        // This re-enables the keyguard that wakeDevice disabled in onCreate, so it happens on
        // every resume.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }

    }

    @Override
    protected void onPause() {
        if (mTimeTickerReceiver != null) {
            unregisterReceiver(mTimeTickerReceiver);
        }
        super.onPause();
    }

    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();

        int minutes = calendar.get(Calendar.MINUTE);
        // HOUR is the 12-hour field (0 to 11), paired with AM_PM. At 13:05, for example, the view
        // gets hours 1, minutes 5 and PM; at noon it gets hours 0 and PM.
        int hours = calendar.get(Calendar.HOUR);
        int ampm = calendar.get(Calendar.AM_PM);

        mClockView.setTime(hours, minutes, ampm);
    }

    @Override
    public void onUnlock(UnlockView unlockView) {
        // update score
        int score = Account.getInstance(this).getScore();
        // Points depend on how many wrong tries came first: none gives 30, one gives 20, and two
        // or more give 10. Two wrong tries then the right one add 10.
        if (mChance == 0) {
            score += 30;
        } else if (mChance == 1) {
            score += 20;
        } else {
            score += 10;
        }
        Utils.logd("mChance: " + mChance + ", total score " + score);
        Account.getInstance(this).setScore(score);
        Account.getInstance(this).save();

        // Update coupon number
        APIClient.getInstance().postAddCoupon(AlarmActivity.this, null);

        Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_FRAGMENT, MainActivity.FRAGMENT_COLLECTION);
        // With SINGLE_TOP, an existing MainActivity on top of the stack receives this intent
        // instead of a new instance being made. The extra selects its collection fragment, and
        // finish then removes the alarm screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWrong() {
        // Each wrong answer lowers the points onUnlock will award.
        mChance++;
        Utils.logd("mChance: " + mChance);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the screen can only be left by answering correctly.
        return;
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        // Once mStop is set, the vibration loop ends after its current sleep, which takes up to 2
        // seconds.
        mStop = true;
        mWakelock.release();
        super.onDestroy();
    }

    /**
     * Each pass vibrates for 1 second and then sleeps 2 seconds, so the phone buzzes for 1 second
     * out of every 2. An interrupt only clears the thread's flag and the loop goes on; mStop alone
     * ends it.
     */
    private class VibrateOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            while (!mStop) {
                try {
                    mVibrator.vibrate(1000);
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void wakeDevice() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright. The
        // lock is held until onDestroy releases it.
        mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AvClock");
        mWakelock.acquire();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = keyguardManager.newKeyguardLock("AvClock");
        mKeyguardLock.disableKeyguard();
    }

    private Question getRandomQuestion() {
        // Each question in the returned list has an equal chance of being picked through randInt
        // over its index range.
        List<Question> listQuestion = new AvClockDbHelper(this).getAllQuestions(true);

        return listQuestion.get(Utils.randInt(0, listQuestion.size() - 1));
    }

    /**
     * Builds a question from three strings of a resource array, in one of six orders chosen by
     * randInt(0, 5). In every case the fourth argument gives the 1-based position of arrayOpts[2]
     * among the first three arguments. For example, in case 4 it comes first, so the fourth
     * argument is "1".
     */
    private Question getGooglePlayQuestion(Context context) {
        Question result;

        String[] arrayOpts = context.getResources().getStringArray(R.array.activity_alarm_google_play_question);
        int randQuestionIndex = Utils.randInt(0, 5);

        switch (randQuestionIndex) {
            case 0:
                result = new Question(arrayOpts[0], arrayOpts[1], arrayOpts[2], "3", "file:///android_asset/voice01.mp3");
                break;
            case 1:
                result = new Question(arrayOpts[0], arrayOpts[2], arrayOpts[1], "2", "file:///android_asset/voice01.mp3");
                break;
            case 2:
                result = new Question(arrayOpts[1], arrayOpts[0], arrayOpts[2], "3", "file:///android_asset/voice01.mp3");
                break;
            case 3:
                result = new Question(arrayOpts[1], arrayOpts[2], arrayOpts[0], "2", "file:///android_asset/voice01.mp3");
                break;
            case 4:
                result = new Question(arrayOpts[2], arrayOpts[1], arrayOpts[0], "1", "file:///android_asset/voice01.mp3");
                break;
            case 5:
                result = new Question(arrayOpts[2], arrayOpts[0], arrayOpts[1], "1", "file:///android_asset/voice01.mp3");
                break;
            default:
                result = new Question(arrayOpts[2], arrayOpts[0], arrayOpts[1], "1", "file:///android_asset/voice01.mp3");
                break;
        }

        return result;
    }

}
