/*
 * Checks the contact form: sending it empty posts nothing, while a filled form posts one message
 * to the test server and opens a dialog whose neutral button closes the activity.
 */
package com.lanvizo.avclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactActivityTest extends AppTest {

    @Test
    public void messageReachesTheServerAndConfirmationCloses() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        int before = sServer.getContactMessages().size();
        activity.findViewById(R.id.contact_send).performClick();
        settle();
        // With empty fields the server's message count stays at the baseline taken above.
        assertEquals(before, sServer.getContactMessages().size());

        ((EditText) activity.findViewById(R.id.contact_edittext_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.contact_edittext_feedback)).setText("Louder alarm, please");
        activity.findViewById(R.id.contact_send).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        // The new message sits at index before and ends with the name, empty angle brackets and
        // the feedback after a Suggestion label.
        assertTrue(sServer.getContactMessages().get(before).endsWith("Ann <>, Suggestion: Louder alarm, please"));
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the work the click posted, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
