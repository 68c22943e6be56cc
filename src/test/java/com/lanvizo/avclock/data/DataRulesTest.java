/*
 * Checks data-layer rules in the app's database and JSON parsers: how replacing questions carries
 * audio paths over by file link, how last-update rows stay one per type, how Utils.getApiLanguage
 * reads the whole default locale, and which parsers survive an object with no keys. The question
 * test depends on rows that its own earlier calls wrote, so its steps must run in the written
 * order.
 */
package com.lanvizo.avclock.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The database helper, the API language and the parsers' handling of missing keys. */
public class DataRulesTest extends AppTest {

    private static Question question(String id, String fileLink) throws JSONException {
        return new Question(new JSONObject().put("id", id).put("op1", "a").put("op2", "b").put("op3", "c")
                .put("ans", "1").put("file_link", fileLink));
    }

    @Test
    public void questionUpdateKeepsAudioPathsOfTheSameFileLink() throws Exception {
        AvClockDbHelper dbHelper = new AvClockDbHelper(app());
        dbHelper.updateQuestions(Arrays.asList(question("1", "http://h/a.wav"), question("2", "http://h/b.wav")));
        Question first = question("1", "http://h/a.wav");
        first.audioPath = "/data/a.wav";
        // Only question 1 gets a local audio path; the replacement below finds it again by file
        // link, not by id.
        dbHelper.updateQuestionAudioPath(Arrays.asList(first));

        // The new batch uses new ids; 7's link differs from the stored a.wav link only in letter
        // case and still inherits the path, while 8 is a new link and gets none.
        dbHelper.updateQuestions(Arrays.asList(question("7", "HTTP://H/A.WAV"), question("8", "http://h/c.wav")));
        List<Question> stored = dbHelper.getAllQuestions(false);
        assertEquals(2, stored.size());
        assertEquals("/data/a.wav", stored.get(0).audioPath);
        assertNull(stored.get(1).audioPath);
        // Passing true narrows the result to one row; of the two stored rows, only the first has
        // an audio path.
        assertEquals(1, dbHelper.getAllQuestions(true).size());
    }

    @Test
    public void lastUpdateKeepsOneRowPerType() {
        AvClockDbHelper dbHelper = new AvClockDbHelper(app());
        // With nothing written yet, getLastUpdate still yields a MAIL row, whose timestamp is
        // 10000 ms.
        assertEquals(10000, dbHelper.getLastUpdate(LastUpdate.Type.MAIL).getTimestamp().getTimeInMillis());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(1_000_000);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(2_000_000);
        dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.MAIL, first));
        dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.QUESTION, first));
        // A second MAIL write replaces that row rather than adding one and returns 1, leaving the
        // QUESTION row at 1,000,000.
        assertEquals(1, dbHelper.updateLastUpdate(new LastUpdate(LastUpdate.Type.MAIL, second)));
        assertEquals(2_000_000, dbHelper.getLastUpdate(LastUpdate.Type.MAIL).getTimestamp().getTimeInMillis());
        assertEquals(1_000_000, dbHelper.getLastUpdate(LastUpdate.Type.QUESTION).getTimestamp().getTimeInMillis());
    }

    @Test
    public void apiLanguageComparesTheWholeLocale() {
        Locale locale = Locale.getDefault();
        // The country counts: zh_CN gives 2 but zh_TW gives 1, and en_US gives 3 but en_GB gives
        // 1, while ja gives 4 with or without JP.
        String[][] cases = {{"zh_CN", "2"}, {"zh_TW", "1"}, {"ja", "4"}, {"ja_JP", "4"}, {"en_US", "3"}, {"en_GB", "1"}};
        try {
            for (String[] c : cases) {
                String[] parts = c[0].split("_");
                // A tag with no underscore splits into one part and becomes a language-only
                // locale.
                Locale.setDefault(parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]));
                assertEquals(c[0], c[1], Utils.getApiLanguage());
            }
        } finally {
            // The default locale is JVM-wide, so it is restored here even when an assertion fails,
            // keeping later tests on their own locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void parsersHandleMissingKeys() throws Exception {
        JSONObject empty = new JSONObject();
        assertEquals("", new Coupon(empty).token);
        assertEquals("", new Mail(empty).content);
        for (String type : new String[]{"question", "share", "background"}) {
            try {
                if (type.equals("question")) new Question(empty);
                else if (type.equals("share")) new Share(empty);
                else new Background(empty);
                // Reached only if the constructor returned normally; a JSONException, expected for
                // all three types, skips it.
                fail(type + " parsed without its keys");
            } catch (JSONException expected) {
                // a missing key aborts the record
            }
        }
        Advertisement advertisement = new Advertisement(app());
        advertisement.parseFromJson(new JSONObject().put("id", "1").put("file_link", "f").put("site_link", "s"));
        // This later record has no site_link, yet the stored "s" stays, and a fresh Advertisement
        // reads it back.
        advertisement.parseFromJson(new JSONObject().put("id", "2").put("file_link", "g"));
        assertEquals("s", new Advertisement(app()).siteLink);
        assertTrue(new Advertisement(app()).isValid());
        assertFalse(new AdvertisementAlarm(app()).isValid());
    }
}
