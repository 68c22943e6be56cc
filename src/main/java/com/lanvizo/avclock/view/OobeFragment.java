/*
 * Builds one page of the first-run guide from its position argument: the position picks one of
 * three drawables, and only the page at the last index shows the start button. Pages are made
 * through newInstance, which keeps the position in the arguments bundle. A tap on start reports to
 * the host activity through OnFragmentInteractionListener with a null argument.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;

/**
 * One page of the guide; the last page has the start button.
 */
public class OobeFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_POSITION = "position";
    /**
     * The page count is this array's length; positions run from 0 to 2, and any other position
     * throws ArrayIndexOutOfBoundsException in onCreateView.
     */
    private static final int[] PAGE_RES = {R.drawable.oobe_page_1, R.drawable.oobe_page_2, R.drawable.oobe_page_3};

    private OnFragmentInteractionListener mListener;

    /**
     * The position goes into the arguments so that it is restored when the framework recreates the
     * fragment through the empty constructor.
     */
    public static OobeFragment newInstance(int position) {
        OobeFragment fragment = new OobeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public OobeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oobe, container, false);
        // getArguments() must be non-null here, so the fragment has to come from newInstance.
        int position = getArguments().getInt(ARG_POSITION);
        ((ImageView) view.findViewById(R.id.oobe_image)).setImageResource(PAGE_RES[position]);
        // With three pages, only position 2 matches; on the other pages the button keeps the
        // visibility it was inflated with.
        if (position == PAGE_RES.length - 1) {
            ImageButton imageButtonStart = (ImageButton) view.findViewById(R.id.oobe_start);
            imageButtonStart.setVisibility(View.VISIBLE);
            imageButtonStart.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
    public void onClick(View v) {
        // The listener is null after onDetach, so a tap that arrives later is ignored.
        if (mListener != null) {
            mListener.onFragmentInteraction(null);
        }
    }
}
