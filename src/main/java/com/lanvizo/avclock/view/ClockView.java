/*
 * Draws a digital clock from images rather than text. The inflated layout supplies five image
 * views: hour, colon, minute tens, minute ones and AM/PM. Each value is shown by using it as an
 * index into a table of drawable resources. setType stores the style and sets the colon image, and
 * setTime later reads that stored style to choose which table set to use. setType must run before
 * setTime, because switching on a still-null enum throws NullPointerException.
 */
package com.lanvizo.avclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvizo.avclock.R;

public class ClockView extends LinearLayout {

    /**
     * Selects the drawable family. NOW has its own drawables, while ALARM and RINGING point at
     * exactly the same resources in every table.
     */
    public enum TYPE_CLOCK{
        NOW,
        ALARM,
        RINGING
    }
    /**
     * Null until setType is called; setTime reads it on every call.
     */
    private TYPE_CLOCK mType;

    /**
     * Index 0 holds the am drawable and index 1 the pm drawable, so setTime needs ampm to be 0 or
     * 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    private final static int[] ALARM_AMPM_RES = {R.drawable.setup_clock_am_bg_title, R.drawable.setup_clock_pm_bg_title};
    /**
     * Ten entries, indexed by minute % 10.
     */
    private final static int[] ALARM_MIN_ONES_RES = {R.drawable.setup_digital_clock_min_ones_0_bg_title, R.drawable.setup_digital_clock_min_ones_1_bg_title, R.drawable.setup_digital_clock_min_ones_2_bg_title, R.drawable.setup_digital_clock_min_ones_3_bg_title, R.drawable.setup_digital_clock_min_ones_4_bg_title, R.drawable.setup_digital_clock_min_ones_5_bg_title, R.drawable.setup_digital_clock_min_ones_6_bg_title, R.drawable.setup_digital_clock_min_ones_7_bg_title, R.drawable.setup_digital_clock_min_ones_8_bg_title, R.drawable.setup_digital_clock_min_ones_9_bg_title};
    /**
     * Six entries (0 to 5), indexed by minute / 10, so only minutes 0 to 59 are drawable. For
     * example, minute 47 gives index 4, while minute 60 gives index 6 and throws.
     */
    private final static int[] ALARM_MIN_TENS_RES = {R.drawable.setup_digital_clock_min_tens_0_bg_title, R.drawable.setup_digital_clock_min_tens_1_bg_title, R.drawable.setup_digital_clock_min_tens_2_bg_title, R.drawable.setup_digital_clock_min_tens_3_bg_title, R.drawable.setup_digital_clock_min_tens_4_bg_title, R.drawable.setup_digital_clock_min_tens_5_bg_title};
    /**
     * Thirteen entries where both index 0 and index 12 hold the hr_12 drawable, so hour 0 and hour
     * 12 both show 12; hours 1 to 11 map to their own digit, and 13 or more throws.
     */
    private final static int[] ALARM_HOUR_RES = {R.drawable.digital_clock_hr_12_bg_title, R.drawable.digital_clock_hr_1_bg_title, R.drawable.digital_clock_hr_2_bg_title, R.drawable.digital_clock_hr_3_bg_title, R.drawable.digital_clock_hr_4_bg_title, R.drawable.digital_clock_hr_5_bg_title, R.drawable.digital_clock_hr_6_bg_title, R.drawable.digital_clock_hr_7_bg_title, R.drawable.digital_clock_hr_8_bg_title, R.drawable.digital_clock_hr_9_bg_title, R.drawable.digital_clock_hr_10_bg_title, R.drawable.digital_clock_hr_11_bg_title, R.drawable.digital_clock_hr_12_bg_title};

    /**
     * Same layout and index ranges as the ALARM tables, but built from the "the_time_now"
     * drawables.
     */
    private final static int[] NOW_AMPM_RES = {R.drawable.the_time_now_am_bg_title, R.drawable.the_time_now_pm_bg_title};
    private final static int[] NOW_MIN_ONES_RES = {R.drawable.the_time_now_clock_min_ones_0_bg_title, R.drawable.the_time_now_clock_min_ones_1_bg_title, R.drawable.the_time_now_clock_min_ones_2_bg_title, R.drawable.the_time_now_clock_min_ones_3_bg_title, R.drawable.the_time_now_clock_min_ones_4_bg_title, R.drawable.the_time_now_clock_min_ones_5_bg_title, R.drawable.the_time_now_clock_min_ones_6_bg_title, R.drawable.the_time_now_clock_min_ones_7_bg_title, R.drawable.the_time_now_clock_min_ones_8_bg_title, R.drawable.the_time_now_clock_min_ones_9_bg_title};
    private final static int[] NOW_MIN_TENS_RES = {R.drawable.the_time_now_clock_min_tens_0_bg_title, R.drawable.the_time_now_clock_min_tens_1_bg_title, R.drawable.the_time_now_clock_min_tens_2_bg_title, R.drawable.the_time_now_clock_min_tens_3_bg_title, R.drawable.the_time_now_clock_min_tens_4_bg_title, R.drawable.the_time_now_clock_min_tens_5_bg_title};
    private final static int[] NOW_HOUR_RES = {R.drawable.the_time_now_clock_hr_12_bg_title, R.drawable.the_time_now_clock_hr_1_bg_title, R.drawable.the_time_now_clock_hr_2_bg_title, R.drawable.the_time_now_clock_hr_3_bg_title, R.drawable.the_time_now_clock_hr_4_bg_title, R.drawable.the_time_now_clock_hr_5_bg_title, R.drawable.the_time_now_clock_hr_6_bg_title, R.drawable.the_time_now_clock_hr_7_bg_title, R.drawable.the_time_now_clock_hr_8_bg_title, R.drawable.the_time_now_clock_hr_9_bg_title, R.drawable.the_time_now_clock_hr_10_bg_title, R.drawable.the_time_now_clock_hr_11_bg_title, R.drawable.the_time_now_clock_hr_12_bg_title};

    /**
     * Same resources as the ALARM tables, so a RINGING clock looks the same as an ALARM clock.
     */
    private final static int[] RINGING_AMPM_RES = {R.drawable.setup_clock_am_bg_title, R.drawable.setup_clock_pm_bg_title};
    private final static int[] RINGING_MIN_ONES_RES = {R.drawable.setup_digital_clock_min_ones_0_bg_title, R.drawable.setup_digital_clock_min_ones_1_bg_title, R.drawable.setup_digital_clock_min_ones_2_bg_title, R.drawable.setup_digital_clock_min_ones_3_bg_title, R.drawable.setup_digital_clock_min_ones_4_bg_title, R.drawable.setup_digital_clock_min_ones_5_bg_title, R.drawable.setup_digital_clock_min_ones_6_bg_title, R.drawable.setup_digital_clock_min_ones_7_bg_title, R.drawable.setup_digital_clock_min_ones_8_bg_title, R.drawable.setup_digital_clock_min_ones_9_bg_title};
    private final static int[] RINGING_MIN_TENS_RES = {R.drawable.setup_digital_clock_min_tens_0_bg_title, R.drawable.setup_digital_clock_min_tens_1_bg_title, R.drawable.setup_digital_clock_min_tens_2_bg_title, R.drawable.setup_digital_clock_min_tens_3_bg_title, R.drawable.setup_digital_clock_min_tens_4_bg_title, R.drawable.setup_digital_clock_min_tens_5_bg_title};
    private final static int[] RINGING_HOUR_RES = {R.drawable.digital_clock_hr_12_bg_title, R.drawable.digital_clock_hr_1_bg_title, R.drawable.digital_clock_hr_2_bg_title, R.drawable.digital_clock_hr_3_bg_title, R.drawable.digital_clock_hr_4_bg_title, R.drawable.digital_clock_hr_5_bg_title, R.drawable.digital_clock_hr_6_bg_title, R.drawable.digital_clock_hr_7_bg_title, R.drawable.digital_clock_hr_8_bg_title, R.drawable.digital_clock_hr_9_bg_title, R.drawable.digital_clock_hr_10_bg_title, R.drawable.digital_clock_hr_11_bg_title, R.drawable.digital_clock_hr_12_bg_title};

    /**
     * Looked up once in init and reused on every update, so each one must exist in layout_clock
     * under the id used there.
     */
    private ImageView mImageViewHour, mImageViewColon, mImageViewMinuteTens, mImageViewMinuteOnes, mImageViewAmpm;

    /**
     * All three constructors call init, so the child image views exist whether the view is created
     * in code or inflated from XML.
     */
    public ClockView(Context context) {
        super(context);
        init(null, 0);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * attrs and defStyle are passed in but not read; the only work is building the child views and
     * caching them.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's children become children of this LinearLayout
        // and the returned view is this view itself, so the lookups below search only within it.
        View view = inflater.inflate(R.layout.layout_clock, this, true);
        mImageViewHour = (ImageView) view.findViewById(R.id.clock_hour);
        mImageViewColon = (ImageView) view.findViewById(R.id.clock_colon);
        mImageViewMinuteTens = (ImageView) view.findViewById(R.id.clock_minute_tens);
        mImageViewMinuteOnes = (ImageView) view.findViewById(R.id.clock_minute_units);
        mImageViewAmpm = (ImageView) view.findViewById(R.id.clock_ampm);
    }

    public void setType(TYPE_CLOCK type){
        mType = type;
        // Only the colon depends on the type; the digit images change only when setTime is next
        // called.
        switch(mType){
            case NOW:
                mImageViewColon.setImageResource(R.drawable.the_time_now_bg_title);
                break;
            case ALARM:
                mImageViewColon.setImageResource(R.drawable.setup_digital_clock_bg_title);
                break;
            case RINGING:
                mImageViewColon.setImageResource(R.drawable.setup_digital_clock_bg_title);
                break;
        }
    }

    /**
     * Expects hour 0 to 12, minute 0 to 59 and ampm 0 or 1. For example, setTime(7, 5, 1) shows
     * hour 7, minute tens 0, minute ones 5 and pm, which gives the leading zero in "7:05".
     */
    public void setTime(int hour, int minute, int ampm){
        // Splits the minute into two digits with integer division and remainder, e.g. 38 gives
        // tens 3 and units 8.
        int tens = minute / 10;
        int units = minute % 10;
        switch(mType){
            case NOW:
                mImageViewHour.setImageResource(NOW_HOUR_RES[hour]);
                mImageViewMinuteTens.setImageResource(NOW_MIN_TENS_RES[tens]);
                mImageViewMinuteOnes.setImageResource(NOW_MIN_ONES_RES[units]);
                mImageViewAmpm.setImageResource(NOW_AMPM_RES[ampm]);
                break;
            case ALARM:
                mImageViewHour.setImageResource(ALARM_HOUR_RES[hour]);
                mImageViewMinuteTens.setImageResource(ALARM_MIN_TENS_RES[tens]);
                mImageViewMinuteOnes.setImageResource(ALARM_MIN_ONES_RES[units]);
                mImageViewAmpm.setImageResource(ALARM_AMPM_RES[ampm]);
                break;
            case RINGING:
                mImageViewHour.setImageResource(RINGING_HOUR_RES[hour]);
                mImageViewMinuteTens.setImageResource(RINGING_MIN_TENS_RES[tens]);
                mImageViewMinuteOnes.setImageResource(RINGING_MIN_ONES_RES[units]);
                mImageViewAmpm.setImageResource(RINGING_AMPM_RES[ampm]);
                break;
        }
    }
}
