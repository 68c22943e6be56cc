/*
 * Hosts the app's single-container navigation: a drawer menu and header buttons call loadFragment,
 * which swaps one cached fragment per page into the container and sets which header parts (mail
 * button, current-time clock, page title image) show for that page. While resumed, a receiver for
 * the system minute tick redraws the header clock and weekday and passes the tick to the main page
 * when it is current. On creation it wires the views, shows the main page, fires several API posts
 * and an analytics event, and loads an interstitial ad that is shown as soon as it arrives. Back
 * presses go to the drawer first, then the current fragment, then an exit dialog.
 */
package com.lanvizo.avclock.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnInterstitialAd;

import java.util.Calendar;

public class MainActivity extends AdvertisementActivity
        implements View.OnClickListener,
        OnFragmentInteractionListener,
        VpadnAdListener {

    /**
     * Page ids accepted by loadFragment and carried in the EXTRA_FRAGMENT intent extra;
     * FRAGMENT_UNKNOWN is the fallback when the extra is absent and matches no case in
     * loadFragment.
     */
    public static final int FRAGMENT_UNKNOWN = 0;
    public static final int FRAGMENT_MAIN = 1;
    public static final int FRAGMENT_MAIL = 2;
    public static final int FRAGMENT_EDIT = 3;
    public static final int FRAGMENT_ALARM = 4;
    public static final int FRAGMENT_COLLECTION = 5;
    public static final int FRAGMENT_SETUP = 6;

    /**
     * Intent extra key holding one of the page ids; onResume acts only on FRAGMENT_COLLECTION.
     */
    static final String EXTRA_FRAGMENT = "extra_fragment";

    private CustomDrawerLayout mDrawerLayout;
    private View mViewHeader;
    private ImageView mImageViewTitle;
    /**
     * Created anew in every onResume and unregistered in onPause, so it only gets ticks while the
     * activity is in the foreground.
     */
    private BroadcastReceiver mTimeTickerReceiver;
    private ImageButton mDrawerBtnHome;
    private ImageButton mDrawerBtnMail;
    private ImageButton mDrawerBtnClock;
    private ImageButton mDrawerBtnCollection;
    private ImageButton mDrawerBtnSetup;
    private View mViewMask;
    private ImageButton mButtonMenu;
    private ImageButton mButtonMail;
    private ViewGroup mViewGroupNowClock;
    private ClockView mClockViewNow;
    /**
     * The page most recently committed, or found already showing as main, by loadFragment; the
     * minute-tick receiver reads it to decide whether to notify the main page.
     */
    private Fragment mCurrentFragment;
    /**
     * Page fragments are created on their first request and then reused on later switches instead
     * of being recreated.
     */
    private MainFragment mFragmentMain;
    private MailFragment mFragmentMail;
    private EditFragment mFragmentEdit;
    private AlarmFragment mFragmentAlarm;
    private CollectionFragment mFragmentCollection;
    private SetupFragment mFragmentSetup;
    private ImageView mImageViewWeekday;
    private VpadnInterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The inherited ad views are looked up before super.onCreate, so they are already assigned
        // when the superclass's onCreate runs; the lookup needs the layout set just above.
        mImageViewAd = (ImageView) findViewById(R.id.main_new_ad_image);
        mAdView = (AdView) findViewById(R.id.main_new_admob_view);
        super.onCreate(savedInstanceState);

        mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);

        // Title bar
        mViewHeader = findViewById(R.id.main_title_bar);
        mImageViewTitle = (ImageView) findViewById(R.id.main_title_image);
        // Slide menu
        mDrawerBtnHome = (ImageButton) findViewById(R.id.main_drawer_btn_home);
        mDrawerBtnHome.setOnClickListener(this);
        mDrawerBtnMail = (ImageButton) findViewById(R.id.main_drawer_btn_mail);
        mDrawerBtnMail.setOnClickListener(this);
        mDrawerBtnClock = (ImageButton) findViewById(R.id.main_drawer_btn_clock);
        mDrawerBtnClock.setOnClickListener(this);
        mDrawerBtnCollection = (ImageButton) findViewById(R.id.main_drawer_btn_collection);
        mDrawerBtnCollection.setOnClickListener(this);
        mDrawerBtnSetup = (ImageButton) findViewById(R.id.main_drawer_btn_setup);
        mDrawerBtnSetup.setOnClickListener(this);
        mViewMask = findViewById(R.id.main_slide_mask);
        // Tapping the dimming mask over the content toggles the drawer.
        mViewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.toggleMenu();
            }
        });
        // Main
        mButtonMenu = (ImageButton) findViewById(R.id.drawer_btn_menu);
        mButtonMenu.setOnClickListener(this);
        mButtonMail = (ImageButton) findViewById(R.id.drawer_btn_mail);
        mButtonMail.setOnClickListener(this);
        mViewGroupNowClock = (ViewGroup) findViewById(R.id.main_now_clock);
        mImageViewWeekday = (ImageView) findViewById(R.id.main_now_weekday);
        mClockViewNow = (ClockView) findViewById(R.id.main_now_clock_view);
        // NOW marks this as the live-time clock fed by setCurrentTime, as opposed to the alarm
        // clock on the main page.
        mClockViewNow.setType(ClockView.TYPE_CLOCK.NOW);

        // The main page is shown first; a later onResume may switch to the collection page if the
        // launching intent asks for it.
        loadFragment(MainActivity.FRAGMENT_MAIN);

        // Five API posts run on every creation, in this order, each with null as the second
        // argument.
        APIClient.getInstance().postShare(MainActivity.this, null);
        APIClient.getInstance().postUpdateQuestion(MainActivity.this, null);
        APIClient.getInstance().postUpdateAdvertising(MainActivity.this, null);
        APIClient.getInstance().postUpdateAlarmAdvertising(MainActivity.this, null);
        APIClient.getInstance().postListPicture(MainActivity.this, null);

        Utils.sendGA(this, "Main Activity", "UX", "Visited", "Open APP");

        // The interstitial is only loaded here, with this activity as its listener; it is shown
        // from onVpadnReceiveAd.
        mInterstitialAd = new VpadnInterstitialAd(this, getResources().getString(R.string.vpon_page_id), "TW");
        mInterstitialAd.setAdListener(this);
        mInterstitialAd.loadAd(new VpadnAdRequest());
    }

    @Override
    public void onVpadnReceiveAd(VpadnAd vpadnAd) {
        // The identity check limits showing to this activity's own interstitial; it appears as
        // soon as it has loaded, with no other condition.
        if (vpadnAd == mInterstitialAd) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onVpadnFailedToReceiveAd(VpadnAd vpadnAd, VpadnAdRequest.VpadnErrorCode vpadnErrorCode) {

    }

    @Override
    public void onVpadnPresentScreen(VpadnAd vpadnAd) {

    }

    @Override
    public void onVpadnDismissScreen(VpadnAd vpadnAd) {

    }

    @Override
    public void onVpadnLeaveApplication(VpadnAd vpadnAd) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the superclass teardown and the field cleared, so a repeated call does
        // nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume, which runs after this, reads the EXTRA_FRAGMENT
        // of the newest launch rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code,
        // hence the registration here rather than in the manifest.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        mTimeTickerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setCurrentTime();

                // Only the main page gets the tick, so its countdown and sun/moon icon follow the
                // clock; other pages are not told.
                if (mCurrentFragment instanceof MainFragment) {
                    ((MainFragment) mCurrentFragment).onClockChanged();
                }
            }

        };
        registerReceiver(mTimeTickerReceiver, intentFilter);
        // Draws the time at once, since the first tick can be up to a minute away.
        setCurrentTime();

        // The stored intent is not cleared, so each later resume with the same intent reads the
        // extra again; loadFragment returns early when the collection page is already showing.
        int fromWhere = getIntent().getIntExtra(EXTRA_FRAGMENT, FRAGMENT_UNKNOWN);
        if (fromWhere == FRAGMENT_UNKNOWN) {
            // do nothing
        } else if (fromWhere == FRAGMENT_COLLECTION) {
            loadFragment(FRAGMENT_COLLECTION);
        } else {
            // do nothing
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume so no receiver stays registered while paused.
        if (mTimeTickerReceiver != null) {
            unregisterReceiver(mTimeTickerReceiver);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When hideMenu returns true the press ends there; otherwise the fragment read from the
        // container, not mCurrentFragment, gets it, and only if it returns false is the exit
        // dialog shown.
        if (!mDrawerLayout.hideMenu()) {
            BaseFragment currentFragment = (BaseFragment) getFragmentManager().
                    findFragmentById(R.id.main_fragment_container);
            if (!currentFragment.onBackPressed()) {
                Utils.showExitDialog(MainActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity ends only when the dialog invokes this listener.
                        MainActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the header mail button and the drawer mail button both
        // open the mail page, and no button here opens FRAGMENT_ALARM.
        if (v.equals(mButtonMenu)) {
            mDrawerLayout.toggleMenu();
        } else if (v.equals(mButtonMail)) {
            loadFragment(FRAGMENT_MAIL);
        }
        else if (v.equals(mDrawerBtnHome)) {
            loadFragment(FRAGMENT_MAIN);
        } else if (v.equals(mDrawerBtnMail)) {
            loadFragment(FRAGMENT_MAIL);
        } else if (v.equals(mDrawerBtnClock)) {
            loadFragment(FRAGMENT_EDIT);
        } else if (v.equals(mDrawerBtnCollection)) {
            loadFragment(FRAGMENT_COLLECTION);
        } else if (v.equals(mDrawerBtnSetup)) {
            loadFragment(FRAGMENT_SETUP);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void loadFragment(int fragment) {
        loadFragment(fragment, null);
    }

    public void loadFragment(int fragment, Bundle extras) {
        // The drawer is hidden on every call, including calls that end early because the page is
        // already showing or the id is unknown.
        mDrawerLayout.hideMenu();

        FragmentManager fm = getFragmentManager();
        Fragment targetFragment = null;
        // The container's actual fragment, not mCurrentFragment, decides whether the requested
        // page is already showing.
        Fragment currentFragment = fm.findFragmentById(R.id.main_fragment_container);

        switch (fragment) {
            case FRAGMENT_MAIN:
                // The page is already showing: no transaction runs and the header is left
                // unchanged. A page restored after recreation becomes the current one.
                if (currentFragment instanceof MainFragment) {
                    mCurrentFragment = currentFragment;
                    return;
                }
                if (mFragmentMain == null) {
                    mFragmentMain = new MainFragment();
                }
                targetFragment = mFragmentMain;
                // Header layout per page: the header is set visible in every case; the mail button
                // and current-time clock show only on the main and edit pages; the title image
                // shows only on the edit and setup pages, each with its own drawable, and is
                // hidden elsewhere.
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.VISIBLE);
                mViewGroupNowClock.setVisibility(View.VISIBLE);
                mImageViewTitle.setVisibility(View.INVISIBLE);
                break;
            case FRAGMENT_MAIL:
                if (currentFragment instanceof MailFragment) return;
                if (mFragmentMail == null) {
                    mFragmentMail = new MailFragment();
                }
                targetFragment = mFragmentMail;
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.INVISIBLE);
                mViewGroupNowClock.setVisibility(View.INVISIBLE);
                mImageViewTitle.setVisibility(View.INVISIBLE);
                break;
            case FRAGMENT_EDIT:
                if (currentFragment instanceof EditFragment) return;
                if (mFragmentEdit == null) {
                    mFragmentEdit = new EditFragment();
                }
                targetFragment = mFragmentEdit;
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.VISIBLE);
                mViewGroupNowClock.setVisibility(View.VISIBLE);
                mImageViewTitle.setImageResource(R.drawable.setup_clock_page_bg_title);
                mImageViewTitle.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_ALARM:
                if (currentFragment instanceof AlarmFragment) return;
                if (mFragmentAlarm == null) {
                    mFragmentAlarm = new AlarmFragment();
                }
                targetFragment = mFragmentAlarm;
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.INVISIBLE);
                mViewGroupNowClock.setVisibility(View.INVISIBLE);
                mImageViewTitle.setVisibility(View.INVISIBLE);
                break;
            case FRAGMENT_COLLECTION:
                if (currentFragment instanceof CollectionFragment) return;
                if (mFragmentCollection == null) {
                    mFragmentCollection = new CollectionFragment();
                }
                targetFragment = mFragmentCollection;
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.INVISIBLE);
                mViewGroupNowClock.setVisibility(View.INVISIBLE);
                mImageViewTitle.setVisibility(View.INVISIBLE);
                break;
            case FRAGMENT_SETUP:
                if (currentFragment instanceof SetupFragment) return;
                if (mFragmentSetup == null) {
                    mFragmentSetup = new SetupFragment();
                }
                targetFragment = mFragmentSetup;
                mViewHeader.setVisibility(View.VISIBLE);
                mButtonMail.setVisibility(View.INVISIBLE);
                mViewGroupNowClock.setVisibility(View.INVISIBLE);
                mImageViewTitle.setImageResource(R.drawable.setup_page_setup_tn1_bg_title);
                mImageViewTitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        if (targetFragment != null) {
            // replace removes whatever is in the container and adds the cached instance; commit
            // schedules the transaction, so findFragmentById may still return the old page until
            // it runs.
            fm.beginTransaction().replace(R.id.main_fragment_container, targetFragment).commit();
            // Changes when a transaction is committed, so unknown IDs and the other early returns
            // keep the old value.
            mCurrentFragment = targetFragment;
        }
    }

    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // HOUR is the 12-hour field (0 to 11) and AM_PM is 0 for AM and 1 for PM; 13:05 passes
        // hour 1, minute 5, ampm 1, and noon gives hour 0 with ampm 1.
        int hour = calendar.get(Calendar.HOUR);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each value picks its own weekday
        // title image below.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int ampm = calendar.get(Calendar.AM_PM);

        mClockViewNow.setTime(hour, minute, ampm);
        switch (day) {
            case Calendar.SUNDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_sun_bg_title);
                break;
            case Calendar.MONDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_mon_bg_title);
                break;
            case Calendar.TUESDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_tue_bg_title);
                break;
            case Calendar.WEDNESDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_wed_bg_title);
                break;
            case Calendar.THURSDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_thu_bg_title);
                break;
            case Calendar.FRIDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_fri_bg_title);
                break;
            case Calendar.SATURDAY:
                mImageViewWeekday.setImageResource(R.drawable.time_week_sat_bg_title);
                break;
            default:
                break;
        }
    }
}
