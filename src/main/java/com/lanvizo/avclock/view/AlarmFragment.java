/*
 * Shows the tab row with an ad image that links to a site. On each resume it reads
 * AdvertisementAlarm again, showing the image through ImageLoader or hiding the view when the ad
 * is not valid. A tap on the image opens the ad's site link, the row's collection and mail buttons
 * switch MainActivity to the matching fragment, and back returns to the main page.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.AdvertisementAlarm;
import com.lanvizo.avclock.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The collection page's "get" tab: shows the alarm-page ad.
 */
public class AlarmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; the host activity must implement
     * OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener mListener;

    private ActionView mViewGroupAction;
    private ImageView mImageViewAd;
    /**
     * Read again on every resume; onClick takes the site link from it.
     */
    private AdvertisementAlarm mAdvertisementAlarm;

    public AlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        mViewGroupAction = (ActionView) view.findViewById(R.id.alarm_view_action);
        // onClick does not match the row's alarm button, so tapping it on this page does nothing.
        mViewGroupAction.setOnClickListener(this);

        mImageViewAd = (ImageView) view.findViewById(R.id.alarm_page_ad_image);
        mImageViewAd.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the activity.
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
    public void onResume() {
        super.onResume();
        mAdvertisementAlarm = new AdvertisementAlarm(getActivity());
        // An invalid ad hides the view, so it cannot be tapped and onClick never opens that ad's
        // link.
        if (mAdvertisementAlarm.isValid()) {
            mImageViewAd.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mAdvertisementAlarm.fileLink, mImageViewAd);
        } else {
            mImageViewAd.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports back as handled after calling backToMain.
        backToMain();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the row's buttons and the ad image; the casts
        // assume MainActivity is the host.
        if (v.equals(mViewGroupAction.mImageButtonCollection)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_COLLECTION);
        } else if (v.equals(mViewGroupAction.mImageButtonMail)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MAIL);
        } else if (v.equals(mImageViewAd)) {
            Utils.openUrl(getActivity(), mAdvertisementAlarm.siteLink);
        }
    }
}
