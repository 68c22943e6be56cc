/*
 * Provides an alarm editing screen where the user sets the hour, minute, AM/PM and weekdays on one
 * AlarmSetting and saves it. Touches on a circular dial image are turned into a dial position by
 * the inner CircularSwitch. That switch is built once the dial has been laid out and measured. The
 * position becomes the hour or the minute, depending on the current MODE. Every change to the
 * setting is followed by setAlarmUi, which redraws the day buttons, the digit buttons, the AM/PM
 * state and the dial image from the setting's fields. onResume builds a fresh setting and selects
 * hour mode before the first redraw; the save button copies the day buttons back, switches the
 * alarm on, saves it and calls backToMain.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.AlarmSetting;
import com.lanvizo.avclock.utils.Utils;

/**
 * A simple {@link android.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditFragment extends BaseFragment implements View.OnClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Dial images indexed by dial position 0 to 11, where index 0 is the 12 o'clock image,
     * matching the hour values CircularSwitch produces. Minute mode reuses the same images with
     * minute / 5, so minute 37 shows index 7.
     */
    private static final int[] HOUR_RES = new int[] {R.drawable.setup_clock_circle_hr_12, R.drawable.setup_clock_circle_hr_1,
    R.drawable.setup_clock_circle_hr_2, R.drawable.setup_clock_circle_hr_3,R.drawable.setup_clock_circle_hr_4,
    R.drawable.setup_clock_circle_hr_5, R.drawable.setup_clock_circle_hr_6, R.drawable.setup_clock_circle_hr_7,
    R.drawable.setup_clock_circle_hr_8, R.drawable.setup_clock_circle_hr_9, R.drawable.setup_clock_circle_hr_10,
    R.drawable.setup_clock_circle_hr_11};

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Decides whether dial touches change the hour or the minute, and which dial image setAlarmUi
     * shows; only setHourMode assigns it.
     */
    private MODE mMode;
    /**
     * Null until the first global layout pass of the dial, because it needs the dial's measured
     * centre.
     */
    private CircularSwitch mCircularSwitch;

    private ImageView mImageViewBackground;
    private ImageView mImageViewSunMoon;
    private ImageView mImageViewCircle;

    private ImageButton mButtonSetHour;
    private ImageButton mButtonSetMinuteTens;
    private ImageButton mButtonSetMinuteOnes;
    private ImageButton mButtonSetAmpm;

    private ImageButton mButtonSun;
    private ImageButton mButtonMon;
    private ImageButton mButtonTue;
    private ImageButton mButtonWed;
    private ImageButton mButtonThu;
    private ImageButton mButtonFri;
    private ImageButton mButtonSat;

    private ImageButton mButtonTone;
    private ImageButton mButtonSave;

    /**
     * Replaced with a new instance on every onResume; all click and touch handlers read and write
     * its fields directly.
     */
    private AlarmSetting mAlarmSetting;

    /**
     * Hour held before the most recent dial change, used to detect a drag across 12 o'clock; -1
     * means no change yet, which matches neither flip case.
     */
    private int mLastSetHour = -1;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EditFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static EditFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle, which onCreate reads back into mParam1 and
        // mParam2.
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the public constructor instead of
        // newInstance, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        mImageViewBackground = (ImageView)view.findViewById(R.id.edit_background);
        mImageViewSunMoon = (ImageView)view.findViewById(R.id.edit_sun_moon);
        mImageViewCircle = (ImageView)view.findViewById(R.id.edit_set_circle);
        mImageViewCircle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With the origin at the dial centre, a touch straight to the right of it gives 3
                // in hour mode and 15 in minute mode.
                int value = mCircularSwitch.getValue((int) event.getX(), (int) event.getY());
                switch (mMode) {
                    case HOUR:
                        // Redraws only when the value really changes, so move events within the
                        // same dial segment do nothing.
                        if (mAlarmSetting.hour != value) {
                            // The old value is kept before overwriting so the checks below can
                            // compare old and new: 11 to 0 or 0 to 11 flips the half-day, while a
                            // jump such as 10 to 0 does not, since only these adjacent pairs are
                            // tested.
                            mLastSetHour = mAlarmSetting.hour;
                            mAlarmSetting.hour = value;
                            // Crossing the 12 o'clock position flips AM/PM
                            if (mLastSetHour == 0 && mAlarmSetting.hour == 11) {
                                mAlarmSetting.ampm = (mAlarmSetting.ampm == Utils.AMPM.AM) ? Utils.AMPM.PM : Utils.AMPM.AM;
                            } else if (mLastSetHour == 11 && mAlarmSetting.hour == 0) {
                                mAlarmSetting.ampm = (mAlarmSetting.ampm == Utils.AMPM.AM) ? Utils.AMPM.PM : Utils.AMPM.AM;
                            }
                            setAlarmUi();
                        }
                        break;
                    case MINUTE:
                        if (mAlarmSetting.minute != value) {
                            mAlarmSetting.minute = value;
                            setAlarmUi();
                        }
                        break;
                }
                // Returning true consumes every event, ACTION_DOWN included, so the view keeps
                // receiving the move events of the same drag.
                return true;
            }
        });
        ViewTreeObserver vto = mImageViewCircle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the switch is built once; the measured size is zero
                // before layout, which is why the centre can't be taken in onCreateView.
                mImageViewCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = mImageViewCircle.getMeasuredWidth();
                int height = mImageViewCircle.getMeasuredHeight();

                // Centre in the view's own coordinates, matching MotionEvent getX and getY, which
                // are relative to the touched view.
                mCircularSwitch = new CircularSwitch(new Point(width/2, height/2));
            }
        });
        // All buttons share this fragment as click listener; onClick tells them apart by comparing
        // the clicked view with each field.
        mButtonSetHour = (ImageButton)view.findViewById(R.id.edit_hour);
        mButtonSetHour.setOnClickListener(this);
        mButtonSetMinuteTens = (ImageButton)view.findViewById(R.id.edit_minute_tens);
        mButtonSetMinuteTens.setOnClickListener(this);
        mButtonSetMinuteOnes = (ImageButton)view.findViewById(R.id.edit_minute_ones);
        mButtonSetMinuteOnes.setOnClickListener(this);
        mButtonSetAmpm = (ImageButton)view.findViewById(R.id.edit_ampm);
        mButtonSetAmpm.setOnClickListener(this);
        
        mButtonSun = (ImageButton)view.findViewById(R.id.edit_btn_sun);
        mButtonSun.setOnClickListener(this);
        mButtonMon = (ImageButton)view.findViewById(R.id.edit_btn_mon);
        mButtonMon.setOnClickListener(this);
        mButtonTue = (ImageButton)view.findViewById(R.id.edit_btn_tue);
        mButtonTue.setOnClickListener(this);
        mButtonWed = (ImageButton)view.findViewById(R.id.edit_btn_wed);
        mButtonWed.setOnClickListener(this);
        mButtonThu = (ImageButton)view.findViewById(R.id.edit_btn_thu);
        mButtonThu.setOnClickListener(this);
        mButtonFri = (ImageButton)view.findViewById(R.id.edit_btn_fri);
        mButtonFri.setOnClickListener(this);
        mButtonSat = (ImageButton)view.findViewById(R.id.edit_btn_sat);
        mButtonSat.setOnClickListener(this);

        mButtonTone = (ImageButton)view.findViewById(R.id.edit_tone);
        mButtonTone.setOnClickListener(this);
        mButtonSave = (ImageButton)view.findViewById(R.id.edit_save);
        mButtonSave.setOnClickListener(this);


        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards only while attached, since onDetach clears mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails if the host activity does not implement OnFragmentInteractionListener;
        // the exception is rethrown with the activity's name in the message.
        try {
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
    public void onClockChanged() {
    }

    @Override
    public void onClick(View v) {
        if (v .equals(mButtonTone)) {
            startActivity(new Intent(getActivity(), EditToneActivity.class));
        } else if (v .equals(mButtonSave)) {
            // The day buttons' selected state mirrors the setting after each setAlarmUi, so this
            // copies the same values back before saving.
            mAlarmSetting.sun = mButtonSun.isSelected();
            mAlarmSetting.mon = mButtonMon.isSelected();
            mAlarmSetting.tue = mButtonTue.isSelected();
            mAlarmSetting.wed = mButtonWed.isSelected();
            mAlarmSetting.thu = mButtonThu.isSelected();
            mAlarmSetting.fri = mButtonFri.isSelected();
            mAlarmSetting.sat = mButtonSat.isSelected();
            // Saving always switches the alarm on, whatever its previous state.
            mAlarmSetting.isOn = true;

            mAlarmSetting.save();
            backToMain();
        } else if (v .equals(mButtonSun)) {
            // Each day toggle flips its field and lets setAlarmUi update that button's selected
            // state.
            mAlarmSetting.sun = !mAlarmSetting.sun;
            setAlarmUi();
        }  else if (v .equals(mButtonMon)) {
            mAlarmSetting.mon = !mAlarmSetting.mon;
            setAlarmUi();
        } else if (v .equals(mButtonTue)) {
            mAlarmSetting.tue = !mAlarmSetting.tue;
            setAlarmUi();
        } else if (v .equals(mButtonWed)) {
            mAlarmSetting.wed = !mAlarmSetting.wed;
            setAlarmUi();
        } else if (v .equals(mButtonThu)) {
            mAlarmSetting.thu = !mAlarmSetting.thu;
            setAlarmUi();
        } else if (v .equals(mButtonFri)) {
            mAlarmSetting.fri = !mAlarmSetting.fri;
            setAlarmUi();
        } else if (v .equals(mButtonSat)) {
            mAlarmSetting.sat = !mAlarmSetting.sat;
            setAlarmUi();
        } else if (v .equals(mButtonSetHour)) {
            // The hour and minute buttons only change which value the dial edits; setAlarmUi then
            // swaps the dial image to match.
            setHourMode(MODE.HOUR);
            setAlarmUi();
        } else if (v .equals(mButtonSetMinuteOnes) || v .equals(mButtonSetMinuteTens)) {
            // Both minute digit buttons select minute mode, and the dial then sets the whole
            // minute from 0 to 59, not a single digit.
            setHourMode(MODE.MINUTE);
            setAlarmUi();
        } else if (v .equals(mButtonSetAmpm)) {
            // Same half-day toggle as a drag across 12 o'clock on the dial.
            mAlarmSetting.ampm = (mAlarmSetting.ampm == Utils.AMPM.AM) ? Utils.AMPM.PM : Utils.AMPM.AM;
            setAlarmUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setRandomBackground(getActivity(), mImageViewBackground, Utils.Page.EDIT);

        // Must run before setAlarmUi, which picks the dial image by mMode; it also resets the mode
        // to hour on every resume.
        setHourMode(MODE.HOUR);

        // A new setting replaces the previous object, so edits not yet saved are dropped each time
        // the fragment resumes.
        mAlarmSetting = new AlarmSetting(getActivity());
        if (mAlarmSetting != null) {
            setAlarmUi();
        }
    }

    @Override
    public boolean onBackPressed() {
        backToMain();
        return true;
    }

    public enum MODE {
        HOUR, MINUTE
    };



    /**
     * Redraws every control from mAlarmSetting, so handlers only change the setting and then call
     * this. The hour must be 0 to 11 and the minute 0 to 59, since both index HOUR_RES.
     */
    private void setAlarmUi() {
        mButtonSun.setSelected(mAlarmSetting.sun);
        mButtonMon.setSelected(mAlarmSetting.mon);
        mButtonTue.setSelected(mAlarmSetting.tue);
        mButtonWed.setSelected(mAlarmSetting.wed);
        mButtonThu.setSelected(mAlarmSetting.thu);
        mButtonFri.setSelected(mAlarmSetting.fri);
        mButtonSat.setSelected(mAlarmSetting.sat);

        setHour(mAlarmSetting.hour);
        setMinute(mAlarmSetting.minute);
        setAmpm(mAlarmSetting.ampm);

        switch (mMode) {
            case HOUR:
                // The hour is the index directly, with 0 showing the 12 o'clock image.
                mImageViewCircle.setImageResource(HOUR_RES[mAlarmSetting.hour]);
                break;
            case MINUTE:
                // Each dial image covers five minutes, so minute 59 gives index 11.
                int m = mAlarmSetting.minute / 5;
                mImageViewCircle.setImageResource(HOUR_RES[m]);
                break;
        }
    }

    private void setHour(int hour) {
        // Both 0 and 12 show the 12 image; values outside 0 to 12 leave the current image
        // unchanged.
        switch (hour) {
            case 0:
            case 12:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_12);
                break;
            case 1:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_1);
                break;
            case 2:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_2);
                break;
            case 3:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_3);
                break;
            case 4:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_4);
                break;
            case 5:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_5);
                break;
            case 6:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_6);
                break;
            case 7:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_7);
                break;
            case 8:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_8);
                break;
            case 9:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_9);
                break;
            case 10:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_10);
                break;
            case 11:
                mButtonSetHour.setImageResource(R.drawable.edit_clock_hr_11);
                break;
        }
    }

    private void setMinute(int minute) {
        // Splits the minute into digit images, e.g. 37 gives tens 3 and ones 7; tens images exist
        // only up to 5, covering minutes up to 59.
        int tens = minute / 10;
        int ones = minute % 10;

        switch (tens) {
            case 0:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_0);
                break;
            case 1:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_1);
                break;
            case 2:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_2);
                break;
            case 3:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_3);
                break;
            case 4:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_4);
                break;
            case 5:
                mButtonSetMinuteTens.setImageResource(R.drawable.edit_clock_minute_tens_5);
                break;
        }

        switch (ones) {
            case 0:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_0);
                break;
            case 1:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_1);
                break;
            case 2:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_2);
                break;
            case 3:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_3);
                break;
            case 4:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_4);
                break;
            case 5:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_5);
                break;
            case 6:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_6);
                break;
            case 7:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_7);
                break;
            case 8:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_8);
                break;
            case 9:
                mButtonSetMinuteOnes.setImageResource(R.drawable.edit_clock_minute_ones_9);
                break;
        }
    }

    private void setAmpm(Utils.AMPM ampm) {
        // For PM the AM/PM button, the dial and the sun/moon image are all selected; for AM all
        // three are unselected.
        mButtonSetAmpm.setSelected(ampm != Utils.AMPM.AM);
        
        switch (ampm) {
            case AM:
                mImageViewCircle.setSelected(false);
                mImageViewSunMoon.setSelected(false);
                break;
            case PM:
                mImageViewCircle.setSelected(true);
                mImageViewSunMoon.setSelected(true);
                break;
        }
    }

    /**
     * Selects the hour button in hour mode and both minute digit buttons in minute mode, so only
     * one field looks active.
     */
    private void setHourMode(MODE mode) {
        mMode = mode;
        boolean set = mMode == MODE.HOUR;
        mButtonSetHour.setSelected(set);
        mButtonSetMinuteTens.setSelected(!set);
        mButtonSetMinuteOnes.setSelected(!set);
    }

    /**
     * Maps a touch point to a dial value, measured clockwise from 12 o'clock
     * around the given origin.
     */
    private class CircularSwitch {
        private Point origin;

        CircularSwitch(Point origin) {
            this.origin = origin;
        }

        private int getValue(int x, int y) {
            // atan2 measures from the positive x axis and screen y grows downward, so angles run
            // clockwise; adding 90 puts 0 at 12 o'clock. A touch straight above the centre gives
            // -90 degrees, so angle 0; straight left gives 180 + 90 = 270.
            int angle = (int) Math.toDegrees(Math.atan2(y - origin.y, x - origin.x)) + 90;
            // After truncation the raw angle is -180 to 180, so the sum is -90 to 270; wrapping
            // the negatives gives a range of 0 to 359.
            if (angle < 0) angle += 360;

            int value = 0;
            switch(mMode) {
                case HOUR:
                    // 30 degrees per hour gives 0 to 11 and 6 degrees per minute gives 0 to 59;
                    // for example, angle 270 is hour 9 or minute 45.
                    value = angle / 30;
                    break;
                case MINUTE:
                    value = angle / 6;
                    break;
            }

            return value;
        }



    }
}
