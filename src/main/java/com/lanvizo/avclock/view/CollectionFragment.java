/*
 * Lists collected coupons and lets each row delete its coupon, open its video or share a link
 * through the Facebook share dialog. Every onResume asks APIClient for the coupon list.
 * ListCouponCallback parses the answer into the shared mListCoupon field and installs a new
 * CouponArrayAdapter, which reads that field directly for its count and items. A successful delete
 * through DeleteCouponCallback requests the list again, so the screen refreshes along the same
 * path. The action buttons switch pages through MainActivity, and the empty-list button sends a
 * user who is not logged in to LoginActivity.
 */
package com.lanvizo.avclock.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APICallbacks;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Coupon;
import com.lanvizo.avclock.data.Share;
import com.lanvizo.avclock.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment listing the user's collected coupons.
 * Activities that contain this fragment must implement the
 * OnFragmentInteractionListener interface
 * to handle interaction events.
 * Use the {@link CollectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not attached
     * to an activity.
     */
    private OnFragmentInteractionListener mListener;

    private ActionView mViewGroupAction;
    private ListView mListView;
    private ImageButton mImageButtonEmpty;

    /**
     * Created once in onCreate and reused for every request, so the list loaded on resume and the
     * list reloaded after a delete both go through the same callback instance.
     */
    private ListCouponCallback mListCouponCallback;
    private DeleteCouponCallback mDeleteCouponCallback;

    private CouponArrayAdapter mCouponArrayAdapter;
    /**
     * Shared by the callbacks and the adapter. It is null before the first answer and after a
     * parse failure, and the adapter treats null as zero rows.
     */
    private List<Coupon> mListCoupon;
    /**
     * Created in onCreate and registered with shareDialog, so share results arrive at the logging
     * callbacks below.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CollectionFragment.
     */
    public static CollectionFragment newInstance(String param1, String param2) {
        // Putting the values in the arguments Bundle lets them survive when the system re-creates
        // the fragment through the empty constructor.
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-instantiate the fragment.
     */
    public CollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized here, before the ShareDialog and CallbackManager that depend on
        // it are created.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());
        // All three outcomes are only logged, and the list is not changed after sharing.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Utils.logd("fb callback onSuccess");
            }

            @Override
            public void onCancel() {
                Utils.logd("fb callback onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Utils.logd("fb callback onError");
            }
        });

        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mListCouponCallback = new ListCouponCallback();
        mDeleteCouponCallback = new DeleteCouponCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        mViewGroupAction = (ActionView) view.findViewById(R.id.collection_view_action);
        // The shared ActionView is given this page's button images, which the other pages set for
        // themselves.
        mViewGroupAction.mImageButtonAlarm.setImageResource(R.drawable.collect_page_get_btn_bg_title);
        mViewGroupAction.mImageButtonCollection.setImageResource(R.drawable.collect_page_collect_btn_bg_title);
        mViewGroupAction.mImageButtonMail.setImageResource(R.drawable.collect_page_mail_btn_bg_title);
        mViewGroupAction.setOnClickListener(this);

        mListView = (ListView) view.findViewById(R.id.collection_view_listview);
        ViewGroup viewGroupEmpty = (ViewGroup) view.findViewById(R.id.collection_view_listview_empty);
        // The ListView shows this group whenever the adapter reports zero rows, including when
        // mListCoupon is null.
        mListView.setEmptyView(viewGroupEmpty);
        mImageButtonEmpty = (ImageButton) view.findViewById(R.id.collection_empty_button);
        mImageButtonEmpty.setOnClickListener(this);

        return view;
    }

    /**
     * Forwards to the host activity only while attached; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so attaching to a host
            // without the interface fails straight away.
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

        // The list is requested again on every resume, so returning from login, a video or the
        // share dialog shows fresh data.
        APIClient.getInstance().postListCoupon(getActivity(), mListCouponCallback);

        // The empty-state image is chosen again on each resume, so it follows login changes made
        // on another screen.
        if(Account.getInstance(getActivity()).isLoggedIn()){
            mImageButtonEmpty.setImageResource(R.drawable.setup_page_notloggedin_bg6_bg_title);
        }
        else{
            mImageButtonEmpty.setImageResource(R.drawable.setup_page_notloggedin_bg5_bg_title);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always goes back to the main page and returns true.
        backToMain();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing the clicked view. The collection button is this
        // page's own button, so clicking it does nothing.
        if (v.equals(mViewGroupAction.mImageButtonAlarm)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_ALARM);
        } else if (v.equals(mViewGroupAction.mImageButtonCollection)) {
        } else if (v.equals(mViewGroupAction.mImageButtonMail)) {
            ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MAIL);
        } else if (v.equals(mImageButtonEmpty)) {
            // A logged-in user gets no action from the empty button; anyone else is sent to
            // LoginActivity.
            if (Account.getInstance(getActivity()).isLoggedIn()) {
                // do nothing
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Nothing is passed to the parent adapter's own storage; getCount and getItem read mListCoupon
     * instead. Because of this, replacing that field changes what the adapter reports.
     */
    public class CouponArrayAdapter extends ArrayAdapter<Coupon> {
        int layoutResourceId;
        Context mContext;

        public CouponArrayAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);

            this.layoutResourceId = layoutResourceId;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list lets the ListView fall back to its empty view without a
            // NullPointerException.
            return mListCoupon == null ? 0 : mListCoupon.size();
        }

        @Override
        public Coupon getItem(int position) {
            // Only safe for positions below getCount, which the ListView keeps to.
            return mListCoupon.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // mContext must be an Activity for this cast to work; the adapter is built with
            // getActivity().
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Rows are recycled, so the image, texts and all three listeners are set again below
            // for every position, so a reused row never keeps the previous coupon's data.
            if (null == convertView) {
                convertView = inflater.inflate(layoutResourceId, parent, false);
            }
            ImageView imageViewCoupon = (ImageView) convertView.findViewById(R.id.collection_list_view_row_item_image);
            imageViewCoupon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView textView1 = (TextView) convertView.findViewById(R.id.collection_list_view_row_item_text1);
            TextView textView2 = (TextView) convertView.findViewById(R.id.collection_list_view_row_item_text2);
            ImageButton imageButtonFooter1 = (ImageButton) convertView.findViewById(R.id.collection_list_view_row_item_footer_btn1);
            ImageButton imageButtonFooter2 = (ImageButton) convertView.findViewById(R.id.collection_list_view_row_item_footer_btn2);
            ImageButton imageButtonFooter3 = (ImageButton) convertView.findViewById(R.id.collection_list_view_row_item_footer_btn3);

            // Declared final so the click listeners below capture the coupon for this row.
            final Coupon coupon = getItem(position);

            if(!TextUtils.isEmpty(coupon.fileLink)){
                ImageLoader.getInstance().displayImage(coupon.fileLink, imageViewCoupon);
            }
            else{
                Utils.logw("coupon has no image");
                // A recycled row must not keep the previous coupon's picture.
                ImageLoader.getInstance().cancelDisplayTask(imageViewCoupon);
                imageViewCoupon.setImageDrawable(null);
            }

            // Only the end time is visible; the id is written to a hidden TextView.
            textView1.setText(coupon.endTime);
            textView2.setText(coupon.id);
            textView2.setVisibility(View.GONE);

            // delete coupon
            imageButtonFooter1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the coupon's id. If the delete succeeds, DeleteCouponCallback reloads
                    // the whole list.
                    APIClient.getInstance().postDeleteCoupon(getActivity(), coupon.id, mDeleteCouponCallback);
                }
            });

            // open video
            imageButtonFooter2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A coupon without a video link only logs a warning, and the tap has no
                    // visible effect.
                    if(TextUtils.isEmpty(coupon.videoLink)){
                        Utils.logw("coupon.videoLink is empty");
                    }
                    else{
                        Utils.openUrl(getActivity(), coupon.videoLink);
                    }
                }
            });

            // open share dialog
            imageButtonFooter3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared link comes from the first Share stored in the local database, not
                    // from this row's coupon. If no share is stored, nothing happens.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        List<Share> listShare = new AvClockDbHelper(getActivity()).getAllShares(true);
                        if(listShare == null || listShare.size() <= 0){

                        }
                        else{
                            Share share = listShare.get(0);

                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(share.title)
                                        .setContentUrl(Uri.parse(share.shareLink))
                                        .setImageUrl(Uri.parse(share.fileLink))
                                        .setContentDescription(share.description)
                                        .build();
                                shareDialog.show(linkContent);
                            } else {
                                Utils.logd("cannot show share dialog");
                            }
                        }
                    } else {
                        Utils.logd("cannot show share dialog");
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Runs when the coupon-list request finishes.
     */
    private class ListCouponCallback implements APICallbacks {
        @Override
        public void onSuccess(int task, Object data) {
            try {
                // The data must be a JSONArray. If parsing fails, mListCoupon becomes null, and
                // the list then shows its empty view.
                mListCoupon = Coupon.parseCouponArray((JSONArray) data);
            } catch (JSONException e) {
                Utils.logw("failed to parse coupon list");
                mListCoupon = null;
                e.printStackTrace();
            }

            // The answer can arrive after the page was left.
            if (!isAdded()) {
                return;
            }
            // A new adapter is installed for every answer instead of notifying the old one, so the
            // ListView rebuilds from the new mListCoupon.
            mCouponArrayAdapter = new CouponArrayAdapter(getActivity(), R.layout.collection_list_view_row_item);
            mListView.setAdapter(mCouponArrayAdapter);
        }

        @Override
        public void onFailure(int task, Object data) {
            Utils.logd("list coupon callback onFailure");
        }
    }

    /**
     * Runs when a delete request finishes. On failure it only logs, and the displayed list is left
     * as it is.
     */
    private class DeleteCouponCallback implements APICallbacks {
        @Override
        public void onSuccess(int task, Object data) {
            Utils.logd("delete coupon callback onSuccess");
            // Skipping the reload when detached avoids passing a null activity to APIClient.
            if (!isAdded()) {
                return;
            }
            APIClient.getInstance().postListCoupon(getActivity(), mListCouponCallback);
        }

        @Override
        public void onFailure(int task, Object data) {
            Utils.logd("delete coupon callback onFailure");
        }
    }

}
