/*
 * Shows the mails stored in the local database as a two-line list, with an empty view when there
 * are none. Each resume first lists what is stored, then asks APIClient to update the mails. On
 * success the callback lists the database again, picking up whatever the update stored; a failure
 * leaves the earlier list on screen. The tab row's alarm and collection buttons switch
 * MainActivity to those fragments, and back returns to the main page.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APICallbacks;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored mails and fetches new ones from the server on every resume.
 */
public class MailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Keys of each row map, paired by index with ROW_TO: the content goes to text1 and the update
     * time to text2 of simple_list_item_2.
     */
    private static final String[] ROW_FROM = {Mail.MailEntry.COLUMN_NAME_CONTENT, Mail.MailEntry.COLUMN_NAME_UPDATE_TIME};
    private static final int[] ROW_TO = {android.R.id.text1, android.R.id.text2};

    private OnFragmentInteractionListener mListener;

    private ActionView mViewGroupAction;
    private ListView mListView;

    /**
     * One callback serves the fragment for its whole life; as an inner class it can check isAdded
     * and rebuild the list.
     */
    private UpdateMailCallback mUpdateMailCallback = new UpdateMailCallback();

    public MailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail, container, false);

        mViewGroupAction = (ActionView) view.findViewById(R.id.mail_view_action);
        mViewGroupAction.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.mail_listview);
        // With no rows, the ListView hides itself and shows this empty view instead.
        mListView.setEmptyView(view.findViewById(R.id.mail_listview_empty));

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
        // Listing before the request shows the stored mails at once instead of waiting for the
        // server.
        listMails();
        APIClient.getInstance().postUpdateMail(getActivity(), mUpdateMailCallback);
    }

    @Override
    public boolean onBackPressed() {
        backToMain();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The mail button is not matched, so tapping it on this page does nothing; the casts
        // assume MainActivity is the host.
        if (v.equals(mViewGroupAction.mImageButtonAlarm)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_ALARM);
        } else if (v.equals(mViewGroupAction.mImageButtonCollection)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_COLLECTION);
        }
    }

    /**
     * Each row shows a mail's content and its update time.
     */
    private void listMails() {
        // The adapter is built anew each time, in the order getAllMails returns; an empty database
        // gives no rows, so the empty view shows.
        List<Map<String, String>> listRow = new ArrayList<>();
        for (Mail mail : new AvClockDbHelper(getActivity()).getAllMails()) {
            Map<String, String> row = new HashMap<>();
            row.put(ROW_FROM[0], mail.content);
            row.put(ROW_FROM[1], mail.updateTime);
            listRow.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(getActivity(), listRow,
                android.R.layout.simple_list_item_2, ROW_FROM, ROW_TO));
    }

    private class UpdateMailCallback implements APICallbacks {
        @Override
        public void onSuccess(int task, Object data) {
            // The answer can arrive after the page was left.
            if (isAdded()) {
                listMails();
            }
        }

        @Override
        public void onFailure(int task, Object data) {
        }
    }
}
