/*
 * Static helpers shared by the app: debug logging switched by a constant flag, random integers,
 * timestamp text, opening links, modal dialogs, analytics events, mapping the default locale to an
 * API language code, and a per-page random background. setRandomBackground reads the page's last
 * refresh time and the background list from AvClockDbHelper. It keeps the chosen list index in a
 * static field for each page. When the index is missing, out of range or more than a day old, it
 * picks a new entry and loads it with ImageLoader. The new index and a fresh timestamp are stored
 * only after that image loads with a bitmap.
 */
package com.lanvizo.avclock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Background;
import com.lanvizo.avclock.data.LastUpdate;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {

    public static final String URL_QA = "http://site.example/app#!question/c122j";
    public static final String URL_PRIVACY = "http://site.example/app#!policy/c4ao";
    public static final String URL_GOOGLE_PLAY_EMPTY_COLLECTION = "http://goo.gl/ZNnjsO";
    public static final String URL_GOOGLE_PLAY_CHOOSE_TONE = "http://goo.gl/ZNnjsO";
    public static final String URL_GOOGLE_PLAY_REGISTER_WEB = "http://goo.gl/zmwcB0";
    public static final String URL_11AV = "http://www.partner.example/home.aspx";
    public static final String URL_AV_NO_1 = "http://www.app.example";

    public static final boolean USE_ADMOB = true;
    public static final boolean USE_VPON = true;
    public static final String GA_ID = "UA-00000000-0";

    private static final String TAG = "avclock";
    /**
     * DEBUG is a compile-time false constant, so logd and logw print nothing; set it to true to
     * see their messages under TAG.
     */
    private static final boolean DEBUG = false;

    private static final int BACKGROUND_RESOURCE = R.drawable.av_clock_bg_title;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before it is
     * widened to long.
     */
    private static final long INTERVAL_BACKGROUND_UPDATE = 1000 * 60 * 60 * 24;
    /**
     * Last shown index into the background list, one field per Page, where -1 means none is chosen
     * yet. These live only as long as the process, while the refresh time is kept in the database.
     * After a restart the index is -1 again, so a new background is picked even if the stored time
     * is recent.
     */
    private static int sBackgroundIndexMain = -1;
    private static int sBackgroundIndexEdit = -1;
    private static int sBackgroundIndexRinging = -1;
    private static int sBackgroundIndexRedeem = -1;

    public enum AMPM {AM, PM}

    public enum Page {MAIN, EDIT, RINGING, REDEEM}

    public static final void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static final void logw(String msg) {
        if (DEBUG) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Returns a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must not be less than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public static final int randInt(int min, int max) {
        // A new Random is made on each call. The bound is (max - min) + 1: randInt(0, 4) calls
        // nextInt(5), giving 0 to 4, and min is added to shift the range. When max equals min,
        // nextInt(1) returns 0, so the result is min.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public static final String formatTimestampText(Calendar calendar) {
        // Both conversions read argument 1, so one Calendar fills the date part (%tF,
        // year-month-day) and the time part (%tT, 24-hour hours:minutes:seconds).
        return String.format("%1$tF %1$tT", calendar);
    }

    public static final void openUrl(Context context, String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }

    public static final void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        // A null or empty message shows nothing, so the caller's listener is never called in that
        // case.
        if (TextUtils.isEmpty(message)) {
            logw("empty dialog message! do not show dialog");
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // The title is optional; without one the dialog shows only the message.
        if (!TextUtils.isEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }
        // The dialog cannot be cancelled, so it only closes through the single OK button, which
        // runs the caller's listener.
        alertDialogBuilder.setMessage(message).setCancelable(false).setNeutralButton("OK", onClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static final void showExitDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        // The caller's listener runs only on confirm; the cancel button just cancels the dialog
        // and runs nothing of the caller's.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(R.string.exit_dialog_title);
        alertDialogBuilder.setMessage(R.string.exit_dialog_message).setCancelable(false)
                .setPositiveButton(R.string.confirm, onClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Set background but use cache if cache valid
     */
    public static final void setRandomBackground(final Context context, final ImageView imageView, final Page page) {
        // The built-in drawable is set first, so the view is not blank while the database is read
        // and the image loads. It also stays in place when there are no backgrounds.
        imageView.setImageResource(BACKGROUND_RESOURCE);
        LastUpdate.Type type = null;
        int backgroundIndex = -1;
        // The page selects both the database row type for its refresh time and the matching static
        // cached index.
        switch (page) {
            case MAIN:
                type = LastUpdate.Type.BACKGROUND_MAIN;
                backgroundIndex = sBackgroundIndexMain;
                break;
            case EDIT:
                type = LastUpdate.Type.BACKGROUND_EDIT;
                backgroundIndex = sBackgroundIndexEdit;
                break;
            case RINGING:
                type = LastUpdate.Type.BACKGROUND_RINGING;
                backgroundIndex = sBackgroundIndexRinging;
                break;
            case REDEEM:
                type = LastUpdate.Type.BACKGROUND_REDEEM;
                backgroundIndex = sBackgroundIndexRedeem;
                break;
            default:
                break;
        }

        LastUpdate lastUpdate = new AvClockDbHelper(context).getLastUpdate(type);
        final long now = Calendar.getInstance().getTimeInMillis();

        // get all backgrounds
        List<Background> listBackground = new AvClockDbHelper(context).getAllBackgrounds();
        // With no backgrounds the method returns early, leaving the placeholder shown and the
        // cached index and stored time unchanged.
        if (listBackground == null || listBackground.size() == 0) {
            return;
        }
        // The random index is drawn before the refresh test and is used only on the refresh path;
        // it is final so the load listener can store it.
        final int randomNumber = randInt(0, listBackground.size() - 1);

        // Refresh when this process has no cached index for the page, the cached index lies outside
        // the list just read, or the stored time is more than a day old; otherwise the cached
        // background is shown again.
        if (backgroundIndex == -1 || backgroundIndex >= listBackground.size() || now - lastUpdate.getTimestamp().getTimeInMillis() > INTERVAL_BACKGROUND_UPDATE) {
            // For example, if the stored time is 25 hours back, the difference is 90,000,000 ms,
            // above 86,400,000, so a new entry is taken. At exactly 24 hours the difference is not
            // greater, so the cached entry is kept.
            logd("refresh background");
            Background background = listBackground.get(randomNumber);
            // A null list entry gets a fallback drawable, and nothing is cached, so the next call
            // picks again.
            if (background == null) {
                imageView.setImageResource(R.drawable.pic649x675);
            } else {
                // Loading happens asynchronously; the cache and the timestamp change only in
                // onLoadingComplete, not when the load is started.
                ImageLoader.getInstance().displayImage(background.fileLink, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Only a load that produces a bitmap saves randomNumber as the page's
                        // index and writes the current time for the page's type. A failed or
                        // cancelled load leaves both as they were, so the next call tries a
                        // refresh again.
                        if (bitmap != null) {
                            switch (page) {
                                case MAIN:
                                    sBackgroundIndexMain = randomNumber;
                                    new AvClockDbHelper(context).updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_MAIN, Calendar.getInstance()));
                                    break;
                                case EDIT:
                                    sBackgroundIndexEdit = randomNumber;
                                    new AvClockDbHelper(context).updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_EDIT, Calendar.getInstance()));
                                    break;
                                case RINGING:
                                    sBackgroundIndexRinging = randomNumber;
                                    new AvClockDbHelper(context).updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_RINGING, Calendar.getInstance()));
                                    break;
                                case REDEEM:
                                    sBackgroundIndexRedeem = randomNumber;
                                    new AvClockDbHelper(context).updateLastUpdate(new LastUpdate(LastUpdate.Type.BACKGROUND_REDEEM, Calendar.getInstance()));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } else {
            // The reuse path passes no listener, so neither the index nor the stored time changes.
            // The one-day window keeps counting from the last successful refresh.
            logd("don't need to refresh background");
            // The cached index is a position in the list just read.
            switch (page) {
                case MAIN:
                    ImageLoader.getInstance().displayImage(listBackground.get(sBackgroundIndexMain).fileLink, imageView);
                    break;
                case EDIT:
                    ImageLoader.getInstance().displayImage(listBackground.get(sBackgroundIndexEdit).fileLink, imageView);
                    break;
                case RINGING:
                    ImageLoader.getInstance().displayImage(listBackground.get(sBackgroundIndexRinging).fileLink, imageView);
                    break;
                case REDEEM:
                    ImageLoader.getInstance().displayImage(listBackground.get(sBackgroundIndexRedeem).fileLink, imageView);
                    break;
                default:
                    break;
            }
        }
    }

    public static final void sendGA(Context context, String screenName, String category, String action, String label) {
        // A tracker is created on every call from GA_ID. The screen name is set on it before the
        // event with the given category, action and label is sent.
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(Utils.GA_ID);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static final String getApiLanguage() {
        // "1" is the default for every locale not matched below.
        String result = "1";
        // Locale.toString gives forms such as "zh_CN" or a bare "ja". So "ja_JP" and "ja" both
        // give "4", "zh_CN" gives "2" and "en_US" gives "3". Others, such as "zh_TW" or "en_GB",
        // keep "1".
        String locale = Locale.getDefault().toString();

        if (!TextUtils.isEmpty(locale)) {
            if (locale.equalsIgnoreCase("zh_CN")) {
                result = "2";
            } else if (locale.equalsIgnoreCase("ja_JP") || locale.equalsIgnoreCase("ja")) {
                result = "4";
            } else if (locale.equalsIgnoreCase("en_US")) {
                result = "3";
            }
        }

        return result;
    }
}
