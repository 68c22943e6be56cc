/*
 * Shows the saved alarm on the main page: on each resume it rebuilds an AlarmSetting and copies
 * its weekday flags, time and on/off state into the buttons and alarm clock, then refreshes the
 * countdown text and sun/moon icon. The on and off buttons flip isOn, update both button states
 * and the derived views, and save the setting. MainActivity calls onClockChanged every minute
 * while this page is current so the countdown and icon keep up. Turning the alarm on while logged
 * out shows a login hint, which back or its own buttons hide; the edit button and background open
 * the edit page.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.utils.Utils;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; MainActivity builds this
     * page with the no-argument constructor, so there both params stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The hosting activity, set in onAttach and cleared in onDetach; onButtonPressed does nothing
     * while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView mImageViewBackground;
    private ImageView mImageViewSunMoon;
    private ClockView mClockViewAlarm;
    private ImageButton mButtonSun;
    private ImageButton mButtonMon;
    private ImageButton mButtonTue;
    private ImageButton mButtonWed;
    private ImageButton mButtonThu;
    private ImageButton mButtonFri;
    private ImageButton mButtonSat;
    private ImageButton mButtonEdit;
    private TextView mTextViewCountDown;
    private ViewGroup mViewGroupLoginHinter;
    private Button mButtonLoginHinterDismiss;
    private ImageButton mImageButtonLogin;
    private ImageButton mImageButtonAlarmOn;
    private ImageButton mImageButtonAlarmOff;
    /**
     * Rebuilt in every onResume; setCountDownText hides the countdown while it is still null.
     */
    private AlarmSetting mAlarmSetting;

    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mImageViewBackground = (ImageView) view.findViewById(R.id.main_background);
        mImageViewBackground.setOnClickListener(this);
        mImageViewSunMoon = (ImageView) view.findViewById(R.id.main_sun_moon);
        mClockViewAlarm = (ClockView) view.findViewById(R.id.main_clock_view_alarm);
        mClockViewAlarm.setType(ClockView.TYPE_CLOCK.ALARM);
        mImageButtonAlarmOn = (ImageButton) view.findViewById(R.id.main_alarm_on);
        mImageButtonAlarmOn.setOnClickListener(this);
        mImageButtonAlarmOff = (ImageButton) view.findViewById(R.id.main_alarm_off);
        mImageButtonAlarmOff.setOnClickListener(this);
        mTextViewCountDown = (TextView) view.findViewById(R.id.main_count_down);

        mButtonSun = (ImageButton) view.findViewById(R.id.main_btn_sun);
        mButtonSun.setOnClickListener(this);
        mButtonMon = (ImageButton) view.findViewById(R.id.main_btn_mon);
        mButtonMon.setOnClickListener(this);
        mButtonTue = (ImageButton) view.findViewById(R.id.main_btn_tue);
        mButtonTue.setOnClickListener(this);
        mButtonWed = (ImageButton) view.findViewById(R.id.main_btn_wed);
        mButtonWed.setOnClickListener(this);
        mButtonThu = (ImageButton) view.findViewById(R.id.main_btn_thu);
        mButtonThu.setOnClickListener(this);
        mButtonFri = (ImageButton) view.findViewById(R.id.main_btn_fri);
        mButtonFri.setOnClickListener(this);
        mButtonSat = (ImageButton) view.findViewById(R.id.main_btn_sat);
        mButtonSat.setOnClickListener(this);
        mButtonEdit = (ImageButton) view.findViewById(R.id.main_btn_edit);
        mButtonEdit.setOnClickListener(this);

        mViewGroupLoginHinter = (ViewGroup) view.findViewById(R.id.main_login_hint);
        mButtonLoginHinterDismiss = (Button) view.findViewById(R.id.main_login_hint_dismiss);
        mButtonLoginHinterDismiss.setOnClickListener(this);
        mImageButtonLogin = (ImageButton) view.findViewById(R.id.main_login_hint_login);
        mImageButtonLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks a new random background on each resume, not only when the view is created.
        Utils.setRandomBackground(getActivity(), mImageViewBackground, Utils.Page.MAIN);
        // A fresh AlarmSetting is built from the activity on each resume rather than kept from the
        // previous one.
        mAlarmSetting = new AlarmSetting(getActivity());
        if (mAlarmSetting != null) {
            mButtonSun.setSelected(mAlarmSetting.sun);
            mButtonMon.setSelected(mAlarmSetting.mon);
            mButtonTue.setSelected(mAlarmSetting.tue);
            mButtonWed.setSelected(mAlarmSetting.wed);
            mButtonThu.setSelected(mAlarmSetting.thu);
            mButtonFri.setSelected(mAlarmSetting.fri);
            mButtonSat.setSelected(mAlarmSetting.sat);
            mClockViewAlarm.setTime(mAlarmSetting.hour, mAlarmSetting.minute, mAlarmSetting.ampm.ordinal());
            // setAlarmOn only sets the two buttons' selected states; setAmPm then decides the
            // sun/moon icon from the same setting.
            setAlarmOn(mAlarmSetting.isOn);
            setAmPm();
        }
        setCountDownText();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClockChanged() {
        // Called from MainActivity's minute-tick receiver; the countdown text is asked anew from
        // the setting on every tick.
        setCountDownText();
        setAmPm();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while the login hint is showing, so MainActivity hides the hint
        // instead of showing its exit dialog; otherwise BaseFragment decides.
        if (mViewGroupLoginHinter.getVisibility() == View.VISIBLE) {
            mViewGroupLoginHinter.setVisibility(View.GONE);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails with a message naming the activity when the host does not implement
            // OnFragmentInteractionListener; MainActivity does implement it.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mButtonEdit)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_EDIT);
        } else if (v.equals(mButtonSun)
                || v.equals(mButtonMon)
                || v.equals(mButtonTue)
                || v.equals(mButtonWed)
                || v.equals(mButtonThu)
                || v.equals(mButtonFri)
                || v.equals(mButtonSat)) {
        } else if (v.equals(mImageButtonAlarmOn)) {
            // Acts only on a real change: tapping on while already on does nothing and skips the
            // save. A logged-out user still gets the alarm turned on and saved; the hint is shown
            // alongside, not instead.
            if (!mAlarmSetting.isOn) {
                if (!Account.getInstance(getActivity()).isLoggedIn()) {
                    mViewGroupLoginHinter.setVisibility(View.VISIBLE);
                }
                mAlarmSetting.isOn = true;
                mImageButtonAlarmOn.setSelected(true);
                mImageButtonAlarmOff.setSelected(false);
                setCountDownText();
                setAmPm();
                mAlarmSetting.save();
            }
        } else if (v.equals(mImageButtonAlarmOff)) {
            // Mirror of the on branch: runs only when the alarm is on, with no login check.
            if (mAlarmSetting.isOn) {
                mAlarmSetting.isOn = false;
                mImageButtonAlarmOn.setSelected(false);
                mImageButtonAlarmOff.setSelected(true);
                setCountDownText();
                setAmPm();
                mAlarmSetting.save();
            }
        } else if (v.equals(mImageViewBackground)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_EDIT);
        } else if (v.equals(mButtonLoginHinterDismiss)) {
            mViewGroupLoginHinter.setVisibility(View.GONE);
        } else if (v.equals(mImageButtonLogin)) {
            // The hint is hidden before LoginActivity starts, so it is gone when this page
            // resumes.
            mViewGroupLoginHinter.setVisibility(View.GONE);
            Intent login = new Intent(getActivity(), LoginActivity.class);
            startActivity(login);
        }
    }

    private void setAlarmOn(boolean set) {
        // The two buttons always take opposite selected states, so exactly one of on and off looks
        // selected.
        mImageButtonAlarmOn.setSelected(set);
        mImageButtonAlarmOff.setSelected(!set);
    }

    private void setCountDownText() {
        // The countdown stays hidden until onResume has built a setting; after that it is visible
        // with text from getCountDownText.
        if (mAlarmSetting != null) {
            mTextViewCountDown.setVisibility(View.VISIBLE);
            mTextViewCountDown.setText(mAlarmSetting.getCountDownText(getActivity()));
        } else {
            mTextViewCountDown.setVisibility(View.INVISIBLE);
        }
    }

    private void setAmPm() {
        // The sun/moon icon shows only when isEnabled is true; it is unselected for AM and
        // selected for PM, and any other value leaves the previous state.
        if (mAlarmSetting.isEnabled()) {
            mImageViewSunMoon.setVisibility(View.VISIBLE);
            switch (mAlarmSetting.getAmPm()) {
                case AM:
                    mImageViewSunMoon.setSelected(false);
                    break;
                case PM:
                    mImageViewSunMoon.setSelected(true);
                    break;
                default:
                    break;
            }
        } else {
            mImageViewSunMoon.setVisibility(View.INVISIBLE);
        }
    }

}
