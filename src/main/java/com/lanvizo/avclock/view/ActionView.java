package com.lanvizo.avclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvizo.avclock.R;

/**
 * Tab row shared by the collection, mail and "get" pages: alarm, collection and mail buttons.
 */
public class ActionView extends LinearLayout {
    public ImageButton mImageButtonAlarm;
    public ImageButton mImageButtonCollection;
    public ImageButton mImageButtonMail;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_action, this, true);
        mImageButtonAlarm = (ImageButton) findViewById(R.id.action_alarm);
        mImageButtonCollection = (ImageButton) findViewById(R.id.action_collection);
        mImageButtonMail = (ImageButton) findViewById(R.id.action_mail);
    }

    /**
     * Gives the listener to all three buttons, which tells them apart.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mImageButtonAlarm.setOnClickListener(l);
        mImageButtonCollection.setOnClickListener(l);
        mImageButtonMail.setOnClickListener(l);
    }
}
