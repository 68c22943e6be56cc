/*
 * Starts MainActivity against the local ApiServer, waits for the start-up sync, and checks what
 * got stored: the share title, a non-empty audio file for each question, both ads, and the first
 * picture's link.
 */
package com.lanvizo.avclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvizo.avclock.data.Advertisement;
import com.lanvizo.avclock.data.AdvertisementAlarm;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Question;
import com.lanvizo.avclock.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

public class StartupSyncTest extends AppTest {

    @Test
    public void startStoresServerDataAndDownloadsAudio() {
        Robolectric.setupActivity(MainActivity.class);
        waitForStartupSync();
        AvClockDbHelper dbHelper = new AvClockDbHelper(app());

        assertEquals("AV Clock", dbHelper.getAllShares(false).get(0).title);
        List<Question> questions = dbHelper.getAllQuestions(true);
        for (Question question : questions) {
            // File.length returns 0 both when the file is missing and when the download wrote
            // nothing, so this catches either case.
            assertTrue(new File(question.audioPath).length() > 0);
        }
        assertTrue(new Advertisement(app()).fileLink.endsWith("files/ad.png"));
        assertTrue(new AdvertisementAlarm(app()).isValid());
        assertTrue(dbHelper.getAllBackgrounds().get(0).fileLink.endsWith("files/background1.png"));
    }
}
