/*
 * Runs the alarm clock's background work on the IntentService worker thread: callers use the
 * static start methods, each of which sends an intent with one action string, and onHandleIntent
 * dispatches it to a handler. Creating and cancelling both build their PendingIntent through
 * getAlarmPendingIntent, so they address the same system alarm. When that alarm fires, the system
 * starts this service with ACTION_ALARM, which opens AlarmActivity. The download action reads the
 * stored questions, fetches each missing audio file into app-private storage and writes the new
 * paths back in one batch.
 */
package com.lanvizo.avclock;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Question;
import com.lanvizo.avclock.utils.Utils;
import com.lanvizo.avclock.view.AlarmActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Schedules and cancels the wake-up alarm, rings it, and downloads the questions' audio files.
 */
public class AlarmIntentService extends IntentService {
    /**
     * Actions are matched with equals in onHandleIntent; an intent with any other action does
     * nothing.
     */
    private static final String ACTION_CREATE = "com.lanvizo.avclock.action.CREATE";
    private static final String ACTION_CANCEL = "com.lanvizo.avclock.action.CANCEL";
    private static final String ACTION_ALARM = "com.lanvizo.avclock.action.ALARM";
    private static final String ACTION_DOWNLOAD_AUDIO = "com.lanvizo.avclock.action.DOWNLOAD_AUDIO";

    /**
     * Carries the alarm time as wall-clock milliseconds since the epoch, the unit RTC_WAKEUP
     * expects.
     */
    private static final String EXTRA_TIME = "com.lanvizo.avclock.extra.TIME";

    /**
     * The system creates the service through this no-argument constructor; the name given to super
     * names the worker thread.
     */
    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    /**
     * Sets the wake-up alarm at the given time in milliseconds, replacing any earlier one.
     */
    public static void startActionCreate(Context context, long timeInMilliSecond) {
        Intent intent = new Intent(context, AlarmIntentService.class);
        intent.setAction(ACTION_CREATE);
        intent.putExtra(EXTRA_TIME, timeInMilliSecond);
        // Returns at once; the alarm is set later on the service's worker thread.
        context.startService(intent);
    }

    /**
     * Cancels the alarm set by startActionCreate; when none is set, AlarmManager finds no match
     * and nothing changes.
     */
    public static void startActionCancel(Context context) {
        Intent intent = new Intent(context, AlarmIntentService.class);
        intent.setAction(ACTION_CANCEL);
        context.startService(intent);
    }

    /**
     * Downloads the audio of every stored question that has none yet.
     */
    public static void startActionDownloadAudio(Context context) {
        Intent intent = new Intent(context, AlarmIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_AUDIO);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_CREATE.equals(action)) {
            // A missing time extra becomes 0, a moment long past, so the alarm would fire right
            // away.
            handleActionCreate(intent.getLongExtra(EXTRA_TIME, 0));
        } else if (ACTION_CANCEL.equals(action)) {
            handleActionCancel();
        } else if (ACTION_ALARM.equals(action)) {
            handleActionAlarm();
        } else if (ACTION_DOWNLOAD_AUDIO.equals(action)) {
            handleActionDownloadAudio();
        }
    }

    /**
     * The same request code and action every time, so a new alarm replaces the old one and cancel
     * finds it.
     */
    private PendingIntent getAlarmPendingIntent() {
        Intent intent = new Intent(this, AlarmIntentService.class);
        intent.setAction(ACTION_ALARM);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent instead of creating a second one.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void handleActionCreate(long timeInMilliSecond) {
        Utils.logd("set alarm at " + timeInMilliSecond);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; a second call with an equal
        // PendingIntent replaces the earlier alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliSecond, getAlarmPendingIntent());
    }

    private void handleActionCancel() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmPendingIntent());
    }

    /**
     * Rings, then saves the setting again, which schedules the next enabled day.
     */
    private void handleActionAlarm() {
        Intent intent = new Intent(this, AlarmActivity.class);
        // A service is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        new AlarmSetting(this).save();
    }

    private void handleActionDownloadAudio() {
        AvClockDbHelper dbHelper = new AvClockDbHelper(this);
        List<Question> listDownloaded = new ArrayList<>();
        for (Question question : dbHelper.getAllQuestions(false)) {
            // Skips questions that already have an audio path and those that have no link to
            // fetch.
            if (!TextUtils.isEmpty(question.audioPath) || TextUtils.isEmpty(question.fileLink)) {
                continue;
            }
            // The question id comes before the link's last path segment, so two questions that
            // link files with the same name still get separate files; for example, id 7 with a
            // link ending in q.mp3 gives audio_7_q.mp3 under getFilesDir().
            File file = new File(getFilesDir(), "audio_" + question.id + "_"
                    + Uri.parse(question.fileLink).getLastPathSegment());
            try {
                download(question.fileLink, file);
                // The path is set only after the copy finishes; a failed download leaves audioPath
                // empty, so the next run tries that question again.
                question.audioPath = file.getAbsolutePath();
                listDownloaded.add(question);
            } catch (IOException e) {
                // A failure is logged, and the loop goes on with the remaining questions.
                Utils.logw("failed to download " + question.fileLink + ": " + e);
            }
        }
        // Successful paths are written in one call after the loop, so nothing is stored until
        // every question has been tried.
        dbHelper.updateQuestionAudioPath(listDownloaded);
    }

    private static void download(String link, File file) throws IOException {
        try (InputStream in = new URL(link).openStream();
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, and only count
            // bytes of each chunk are written. Try-with-resources closes both streams, even when
            // an error is thrown.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
