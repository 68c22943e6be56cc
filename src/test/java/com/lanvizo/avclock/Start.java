/*
 * Launches the app from the activity its launcher intent names, lets its requests, services and
 * main looper go quiet, then draws the window into a PNG. It then prints each shown text view and
 * the stored shares, questions, ads and pictures. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.lanvizo.avclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvizo.avclock.data.Advertisement;
import com.lanvizo.avclock.data.AdvertisementAlarm;
import com.lanvizo.avclock.data.AvClockDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the app under Robolectric as its host against the server stand-in, then saves
 * the screen to target/screen.png and prints its texts and what the app stored.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + System.getProperty("avclock.api.base"));
        // Reads the manifest's launcher activity rather than naming a class, so the run starts
        // where a device would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() creates, starts and resumes the activity and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The first settle lets the start-up requests and the services they start finish before
        // the clock is advanced.
        settle();
        // Lets the pending layout pass and the image loads reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Settles again for any work the advanced clock set off.
        settle();

        View screen = activity.getWindow().getDecorView();
        // The window needs a non-zero width and height here, because createBitmap throws on a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws and the run
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png; visible texts:");
        printTexts(screen);

        AvClockDbHelper dbHelper = new AvClockDbHelper(activity);
        System.out.println("shares: " + dbHelper.getAllShares(false));
        System.out.println("questions: " + dbHelper.getAllQuestions(false));
        System.out.println("ad: " + new Advertisement(activity));
        System.out.println("alarm ad: " + new AdvertisementAlarm(activity));
        System.out.println("pictures: " + dbHelper.getAllBackgrounds());
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped; isShown is false when the view or
        // any ancestor is not visible.
        if (!view.isShown()) return;
        // A TextView with text is printed and not descended into; a TextView with empty text falls
        // through and prints nothing, since it is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
