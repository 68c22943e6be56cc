/*
 * Shows the settings screen as a list whose rows depend on whether the account is logged in.
 * onResume rebuilds mListData and attaches a new ArrayAdapterItem, which reads that list directly
 * and draws three kinds of row: a login row, an account row and plain label rows. A tap on a row
 * is handled in onItemClick, which maps the SETTING_ITEM to an activity launch, a URL, a Facebook
 * link share, a logout or a return to the main screen. The Facebook SDK, its callback manager and
 * the share dialog are set up in onCreateView, before any share tap can use them.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.AvClockDbHelper;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SetupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SetupFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Marker resource for items drawn with their own layouts; only plain rows read resourceId.
     */
    private static final int RESOURCE_UNKNOWN = -1;

    private String mParam1;
    private String mParam2;

    private ListView mListView;

    private OnFragmentInteractionListener mListener;

    /**
     * Backing list for the adapter, replaced on every onResume; the adapter's getCount and getItem
     * both read it.
     */
    private List<SETTING_ITEM> mListData;
    private ArrayAdapterItem mAdapter;

    /**
     * Created in onCreateView together with the share dialog, which registers its callback on it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SetupFragment.
     */
    public static SetupFragment newInstance(String param1, String param2) {
        SetupFragment fragment = new SetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SetupFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_setup, container, false);

        mListView = (ListView) view.findViewById(R.id.setup_listview);

        // The SDK is initialised first, then the callback manager and a share dialog tied to the
        // host activity; this repeats each time the view is created.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this.getActivity());
        // These callbacks only log the result; nothing else reacts when a share succeeds, is
        // cancelled or fails.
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
            public void onError(FacebookException error) {
                Utils.logd("fb callback onError");
            }
        });

        return view;
    }

    /**
     * Forwards to the host activity; after onDetach the listener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host does not implement the listener, and the message names
        // the activity.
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

    /**
     * Back is always consumed here: it returns to the main screen and reports true.
     */
    @Override
    public boolean onBackPressed() {
        backToMain();
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The list is rebuilt on every resume, so logging in or out on another screen changes the
        // rows. Logged in gives nine rows, ending with ACCOUNT, LOGOUT and CREDIT; logged out
        // gives seven, with LOGIN first and no account, logout or credit rows.
        mListData = new ArrayList<>();
        boolean isLoggedIn = Account.getInstance(getActivity()).isLoggedIn();
        if (isLoggedIn) {
            mListData.add(SetupFragment.SETTING_ITEM.NEWBIE);
            mListData.add(SetupFragment.SETTING_ITEM.QA);
            mListData.add(SetupFragment.SETTING_ITEM.WEB);
            mListData.add(SetupFragment.SETTING_ITEM.CONTACT);
            mListData.add(SetupFragment.SETTING_ITEM.SHARE);
            mListData.add(SetupFragment.SETTING_ITEM.PRIVACY);
            mListData.add(SetupFragment.SETTING_ITEM.ACCOUNT);
            mListData.add(SetupFragment.SETTING_ITEM.LOGOUT);
            mListData.add(SETTING_ITEM.CREDIT);
        } else {
            mListData.add(SETTING_ITEM.LOGIN);
            mListData.add(SetupFragment.SETTING_ITEM.NEWBIE);
            mListData.add(SetupFragment.SETTING_ITEM.QA);
            mListData.add(SetupFragment.SETTING_ITEM.WEB);
            mListData.add(SetupFragment.SETTING_ITEM.CONTACT);
            mListData.add(SetupFragment.SETTING_ITEM.SHARE);
            mListData.add(SetupFragment.SETTING_ITEM.PRIVACY);
        }

        // The adapter reads mListData rather than its own storage, so the list must be filled
        // before the adapter is attached.
        mAdapter = new ArrayAdapterItem(getActivity(), R.layout.setup_list_view_row_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }


    /**
     * ArrayAdapter is used only for its plumbing: the super constructor gets no list, and getCount
     * and getItem are redirected to mListData. LOGIN and ACCOUNT each get their own row type, and
     * every other item shares the plain type.
     */
    public class ArrayAdapterItem extends ArrayAdapter<SETTING_ITEM> implements View.OnClickListener {
        Context mContext;
        private final int TYPE_LOGIN = 0;
        private final int TYPE_NORMAL = 1;
        private final int TYPE_ACCOUNT = 2;
        private final int TYPE_COUNT = 3;

        /**
         * Hold the buttons of the most recently inflated login row, and onClick compares against
         * them; the list never holds more than one LOGIN item.
         */
        private ImageButton imageButtonLogin;
        private ImageButton imageButtonRegister;

        public ArrayAdapterItem(Context mContext, int layoutResourceId) {
            super(mContext, layoutResourceId);
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return, so that
            // ListView keeps a separate recycle pool for each kind.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            SETTING_ITEM item = getItem(position);
            // LOGIN maps to 0, ACCOUNT to 2 and everything else to 1, so all values fall within 0
            // to TYPE_COUNT minus 1, as ListView requires.
            return item == SETTING_ITEM.LOGIN ? TYPE_LOGIN :
                    item == SETTING_ITEM.ACCOUNT ? TYPE_ACCOUNT : TYPE_NORMAL;
        }

        @Override
        public SETTING_ITEM getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // The cast requires the context to be an Activity; onResume passes getActivity().
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Rows are inflated only when nothing is offered for reuse. ListView recycles a view
            // only into a row of the same type, so a reused convertView already has the right
            // layout and listeners.
            if (convertView == null) {
                switch (type) {
                    case TYPE_LOGIN:
                        convertView = inflater.inflate(R.layout.setup_list_view_row_item_login, parent, false);
                        imageButtonLogin = (ImageButton) convertView.findViewById(R.id.setup_list_item_login_btn1);
                        imageButtonRegister = (ImageButton) convertView.findViewById(R.id.setup_list_item_login_btn2);

                        imageButtonLogin.setOnClickListener(this);
                        imageButtonRegister.setOnClickListener(this);
                        break;

                    case TYPE_NORMAL:
                        convertView = inflater.inflate(R.layout.setup_list_view_row_item, parent, false);
                        break;

                    case TYPE_ACCOUNT:
                        convertView = inflater.inflate(R.layout.setup_list_view_row_item_account, parent, false);
                        break;
                }
            }

            // Do the binding
            switch (type) {
                case TYPE_NORMAL:
                    ImageView imageViewBackground = (ImageView) convertView.findViewById(R.id.setup_list_item_background);
                    ImageView imageViewItemName = (ImageView) convertView.findViewById(R.id.setup_list_item_name);

                    // Backgrounds alternate by position parity. For example, when logged out,
                    // NEWBIE at position 1 gets bg3 and QA at position 2 gets bg2, so the stripes
                    // shift when the login state changes.
                    imageViewBackground.setImageResource(position % 2 == 0 ? R.drawable.setup_page_bg2_bg_title :
                            R.drawable.setup_page_bg3_bg_title);

                    SETTING_ITEM item = getItem(position);
                    // Here resourceId is always a real drawable: LOGIN and ACCOUNT, the only items
                    // holding RESOURCE_UNKNOWN, never take this branch.
                    imageViewItemName.setImageResource(item.resourceId);

                    break;

                case TYPE_ACCOUNT:
                    ImageView imageViewAccountBackground = (ImageView) convertView.findViewById(R.id.setup_list_item_account_background);
                    TextView textViewAccountName = (TextView) convertView.findViewById(R.id.setup_list_item_account_name);
                    ImageView imageViewAccountAvatar = (ImageView) convertView.findViewById(R.id.setup_list_item_account_avatar);
                    ImageView imageViewAccountIcon = (ImageView) convertView.findViewById(R.id.setup_list_item_account_facebook_icon);

                    imageViewAccountBackground.setImageResource(position % 2 == 0 ? R.drawable.setup_page_bg2_bg_title :
                            R.drawable.setup_page_bg3_bg_title);

                    String accountName = Account.getInstance(getActivity()).getFacebookUserName();
                    if (TextUtils.isEmpty(accountName)) {
                        // The name is cleared explicitly so a recycled row never keeps an earlier
                        // name.
                        textViewAccountName.setText("");
                    } else {
                        textViewAccountName.setText(accountName);
                    }

                    // The default avatar is set first, so a recycled row, a missing id or path, or
                    // another account type still shows the placeholder until a loader below
                    // replaces it.
                    imageViewAccountAvatar.setImageResource(R.drawable.setup_page_setup_tn7_bg_title);

                    // Only types 1 and 2 change the avatar and the icon; any other type keeps the
                    // placeholder avatar, and the icon stays as the layout or an earlier binding
                    // left it.
                    int accountType = Account.getInstance(getActivity()).getType();
                    // 1: Facebook account, 2: account with a photo path
                    if (accountType == 1) {
                        String facebookId = Account.getInstance(getActivity()).getFacebookId();
                        if (!TextUtils.isEmpty(facebookId)) {
                            // The picture URL is built from the stored Facebook id with the large
                            // size on the Graph picture endpoint.
                            ImageLoader.getInstance().displayImage("http://graph.facebook.com/" + facebookId + "/picture?type=large", imageViewAccountAvatar);
                        }
                        imageViewAccountIcon.setImageResource(R.drawable.setup_page_setup_tn8_bg_title);
                    } else if (accountType == 2) {
                        String path = Account.getInstance(getActivity()).getPhotoPath();
                        if (!TextUtils.isEmpty(path)) {
                            ImageLoader.getInstance().displayImage(path, imageViewAccountAvatar);
                        }
                        imageViewAccountIcon.setImageResource(R.drawable.setup_page_setup_btn13_bg_title);
                    }


                    break;
            }


            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Login and register both open LoginActivity; clicks from any other view are ignored.
            if (v.equals(imageButtonLogin)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else if (v.equals(imageButtonRegister)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up in the current list, so a position means different things in each
        // state: position 0 is NEWBIE when logged in and LOGIN when logged out. LOGIN has no case
        // and ACCOUNT breaks at once, so tapping either row does nothing.
        SETTING_ITEM item = mAdapter.getItem(position);
        Utils.logd("item: " + item);
        switch (item) {
            case ACCOUNT:
                break;

            case NEWBIE:
                Intent oobeIntent = new Intent(getActivity(), OobeActivity.class);
                // Starts the walkthrough and then leaves this fragment through backToMain.
                getActivity().startActivity(oobeIntent);
                backToMain();
                break;

            case QA:
                Intent intentQa = new Intent(getActivity(), WebActivity.class);
                // WebActivity is told which page to show by the ordinal of the WebType enum.
                intentQa.putExtra(WebActivity.NAME_WEB_TYPE, WebActivity.WebType.QA.ordinal());
                startActivity(intentQa);
                break;

            case WEB:
                Utils.openUrl(getActivity(), "http://www.example-site.example");
                break;

            case CONTACT:
                Intent intentContact = new Intent(getActivity(), ContactActivity.class);
                startActivity(intentContact);
                break;

            case SHARE:
                // Only the first share returned by the database helper is used; a null or empty
                // result makes the tap do nothing.
                List<Share> listShare = new AvClockDbHelper(getActivity()).getAllShares(true);
                if (listShare != null && listShare.size() > 0) {
                    Share share = listShare.get(0);
                    // When the dialog cannot show link content, the tap only logs a message.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentTitle(share.title)
                                .setContentUrl(Uri.parse(share.shareLink))
                                .setImageUrl(Uri.parse(share.fileLink))
                                .setContentDescription(share.description)
                                .build();
                        shareDialog.show(content);
                    } else {
                        Utils.logd("cannot show share dialog");
                    }
                }


                break;

            case PRIVACY:
                Intent intentPrivacy = new Intent(getActivity(), WebActivity.class);
                intentPrivacy.putExtra(WebActivity.NAME_WEB_TYPE, WebActivity.WebType.PRIVACY.ordinal());
                startActivity(intentPrivacy);
                break;

            case LOGOUT:
                // After logout the fragment returns to the main screen instead of rebuilding its
                // list in place.
                Account.getInstance(getActivity()).logout();
                backToMain();
                break;

            case CREDIT:
                Intent intentRedeem = new Intent(getActivity(), RedeemActivity.class);
                startActivity(intentRedeem);
                break;
        }

    }


    /**
     * Each item carries the drawable used as its row label. The order of the constants is not the
     * order on screen; onResume sets that order.
     */
    public enum SETTING_ITEM {
        LOGIN(RESOURCE_UNKNOWN),
        WEB(R.drawable.setup_page_setup_tn3_bg_title),
        CONTACT(R.drawable.setup_page_setup_tn4_bg_title),
        SHARE(R.drawable.setup_page_setup_btn5_bg_title),
        PRIVACY(R.drawable.setup_page_setup_tn6_bg_title),
        ACCOUNT(RESOURCE_UNKNOWN),
        LOGOUT(R.drawable.setup_page_setup_tn9_bg_title),
        QA(R.drawable.setup_page_setup_tn11_bg_title),
        CREDIT(R.drawable.setup_page_setup_tn10_bg_title),
        NEWBIE(R.drawable.setup_page_setup_btn12_bg_title),
        ;


        private int resourceId;

        SETTING_ITEM(int value) {
            resourceId = value;
        }

    }
}
