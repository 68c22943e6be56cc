/*
 * Callback a host activity implements so its fragments can pass it a Uri.
 */
package com.lanvizo.avclock.view;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
}
