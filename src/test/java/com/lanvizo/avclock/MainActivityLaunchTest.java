/*
 * Checks that the test runtime created AvClockApplication, and that MainActivity, once created,
 * started and resumed, shows its clock view.
 */
package com.lanvizo.avclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvizo.avclock.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityLaunchTest extends AppTest {

    @Test
    public void launchesMainPage() {
        // Confirms that the application object Robolectric built is the manifest's class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AvClockApplication);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_now_clock).getVisibility());
    }
}
