package com.lanvizo.avclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.connection.APICallbacks;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.Advertisement;
import com.lanvizo.avclock.data.AdvertisementAlarm;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.server.ApiServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: APIClient talks to the server stand-in, and the test does the host's part (idling the
 * main looper, running the services the app asks for, firing a scheduled alarm).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer sServer;

    @Before
    public void pointApiClientAtServer() throws Exception {
        synchronized (AppTest.class) {
            if (sServer == null) {
                sServer = new ApiServer(0, Paths.get("stubs/server/data"));
                sServer.start();
                System.setProperty("avclock.api.base", sServer.getBaseUrl());
            }
        }
        // Singletons outlive one test's application: each test starts from fresh ones.
        setStatic(APIClient.class, "mInstance", null);
        setStatic(Account.class, "mInstance", null);
    }

    @After
    public void releaseImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** Logs in through the server stand-in as the given Facebook user. */
    protected static void logIn(String facebookId) {
        Account account = Account.getInstance(app());
        account.setFacebookId(facebookId);
        APIClient.getInstance().postLoginByFb(app(), null);
        waitUntil(account::isLoggedIn);
        account.setType(1);
        account.save();
    }

    /** The logged-in user's coupons on the server. */
    protected static JSONArray serverCoupons() {
        final JSONArray[] coupons = {null};
        APIClient.getInstance().postListCoupon(app(), new APICallbacks() {
            @Override
            public void onSuccess(int apiEnum, Object dto) {
                coupons[0] = (JSONArray) dto;
            }

            @Override
            public void onFailure(int apiEnum, Object error) {
            }
        });
        waitUntil(() -> coupons[0] != null);
        return coupons[0];
    }

    /** Waits for what the start-up requests store: questions with audio, pictures, both ads. */
    protected static void waitForStartupSync() {
        final AvClockDbHelper dbHelper = new AvClockDbHelper(app());
        waitUntil(() -> dbHelper.getAllQuestions(true).size() == 2 && dbHelper.getAllBackgrounds().size() == 2
                && new Advertisement(app()).isValid() && new AdvertisementAlarm(app()).isValid());
        settle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Does the host's part until the condition holds; fails after 20 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            hostStep();
        }
    }

    /** Does the host's part until no request, message or service has been pending for a while. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) APIClient.getInstance().getThreadPool();
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            busy |= hostStep();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static boolean hostStep() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean ran = runStartedServices();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ran;
    }

    /** Runs each service start the app asked for, as the system would. */
    protected static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            runService(intent);
            ran = true;
        }
        return ran;
    }

    private static void runService(Intent intent) {
        Robolectric.buildService(AlarmIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    protected static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Fires the scheduled wake-up alarm. */
    protected static void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        runStartedServices();
    }
}
