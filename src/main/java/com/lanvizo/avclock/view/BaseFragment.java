/*
 * Base fragment for the app's screens: back presses are not consumed by default, backToMain asks
 * the hosting MainActivity for its main fragment, and onClockChanged is an empty hook.
 */
package com.lanvizo.avclock.view;

import android.app.Fragment;

public class BaseFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    public BaseFragment() {
        // Required empty public constructor
    }

    public boolean onBackPressed() {
        return false;
    }

    protected void backToMain() {
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MAIN);
    }

    public void onClockChanged() {
    }
}
