/*
 * Logs in through LoginActivity with accounts supplied as system properties, checking what Account
 * stores for each button and that the activity finishes; with no properties set, a dialog shows
 * and nothing is stored. The @After method clears every property, so one test's account cannot
 * reach the next.
 */
package com.lanvizo.avclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {

    @After
    public void clearAccounts() {
        System.clearProperty("avclock.facebook.id");
        System.clearProperty("avclock.facebook.name");
        System.clearProperty("avclock.google.email");
        System.clearProperty("avclock.google.name");
    }

    private LoginActivity loginWith(int button) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(button).performClick();
        // settle lets the login's background work finish before the account is read.
        settle();
        return activity;
    }

    @Test
    public void facebookAccountLogsInWithTheServerToken() {
        System.setProperty("avclock.facebook.id", "fb-1");
        System.setProperty("avclock.facebook.name", "Face Book");
        LoginActivity activity = loginWith(R.id.login_facebook);
        Account account = Account.getInstance(app());
        assertTrue(account.isLoggedIn());
        // The facebook button stores account type 1; the google button stores 2.
        assertEquals(1, account.getType());
        assertEquals("Face Book", account.getFacebookUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleAccountLogsInWithTheServerToken() {
        System.setProperty("avclock.google.email", "user@example.com");
        System.setProperty("avclock.google.name", "Goo Gle");
        LoginActivity activity = loginWith(R.id.login_google);
        Account account = Account.getInstance(app());
        assertTrue(account.isLoggedIn());
        assertEquals(2, account.getType());
        // For a google login the email comes back from getFacebookId.
        assertEquals("user@example.com", account.getFacebookId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAccountsNothingIsStored() {
        LoginActivity activity = loginWith(R.id.login_facebook);
        activity.findViewById(R.id.login_google).performClick();
        settle();
        // Both buttons leave a dialog showing, the account logged out and the activity open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Account.getInstance(app()).isLoggedIn());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.login_register).performClick();
        // The register button starts an intent whose data is a fixed web address.
        assertEquals("http://goo.gl/zmwcB0", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
