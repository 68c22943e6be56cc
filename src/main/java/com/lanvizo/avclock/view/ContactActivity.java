/*
 * Collects a name, email, feedback type and message from a form and posts them through the shared
 * APIClient, with ContactUsCallback handling the reply. onCreate wires the back and send buttons
 * to onClick and gives each text field a CustomTextWatcher that toggles the field's icon as text
 * is typed. Tapping send with a non-empty message disables the button and posts the form. Success
 * shows a dialog whose button closes the screen, while failure re-enables the button so the user
 * can try again.
 */
package com.lanvizo.avclock.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APICallbacks;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.utils.Utils;
import com.google.android.gms.ads.AdView;

public class ContactActivity extends AdvertisementActivity implements View.OnClickListener {
    /**
     * Intent extra read in onCreate to preselect the feedback type; when it is absent the spinner
     * starts at position 0.
     */
    static final String NAME_SPINNER_INDEX = "name_spinner_index";

    private ImageButton mImageButtonBack;
    private ImageButton mImageButtonSend;
    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private EditText mEditTextContent;
    private Spinner mSpinnerType;
    /**
     * Feedback type labels sent to the server, looked up by the spinner's selected position, so
     * the array needs an entry for every spinner position.
     */
    private String[] mTypes;
    private ImageView mImageViewName;
    private ImageView mImageViewType;
    private ImageView mImageViewEmail;
    private ImageView mImageViewContent;

    private ContactUsCallback mCallback;


    /**
     * The ad views are assigned before super.onCreate so they already hold their views when the
     * superclass's onCreate runs; the content view is set first so findViewById can resolve them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact);
        mImageViewAd = (ImageView)findViewById(R.id.contact_ad_image);
        mAdView = (AdView) findViewById(R.id.contact_admob_view);

        super.onCreate(savedInstanceState);

        mImageButtonBack = (ImageButton) findViewById(R.id.contact_back);
        mImageButtonBack.setOnClickListener(this);

        mImageButtonSend = (ImageButton) findViewById(R.id.contact_send);
        mImageButtonSend.setOnClickListener(this);

        mEditTextName = (EditText) findViewById(R.id.contact_edittext_name);
        mEditTextEmail = (EditText) findViewById(R.id.contact_edittext_email);
        mEditTextContent = (EditText) findViewById(R.id.contact_edittext_feedback);

        mSpinnerType = (Spinner) findViewById(R.id.contact_spinner_kind);
        int spinnerIndex = getIntent().getIntExtra(NAME_SPINNER_INDEX, 0);
        mSpinnerType.setSelection(spinnerIndex);

        mImageViewName = (ImageView) findViewById(R.id.contact_image_name);
        mImageViewType = (ImageView) findViewById(R.id.contact_image_kind);
        mImageViewEmail = (ImageView) findViewById(R.id.contact_image_email);
        mImageViewContent = (ImageView) findViewById(R.id.contact_image_feedback);

        mEditTextName.addTextChangedListener(new CustomTextWatcher(mImageViewName));
        mEditTextEmail.addTextChangedListener(new CustomTextWatcher(mImageViewEmail));
        mEditTextContent.addTextChangedListener(new CustomTextWatcher(mImageViewContent));

        mTypes = getResources().getStringArray(R.array.activity_contact_type);
        mCallback = new ContactUsCallback();
    }

    @Override public void onClick(View v) {
        if (v.equals(mImageButtonBack)) {
            finish();
        }
        else if (v.equals(mImageButtonSend)) {
            // Only the message is required; name and email may be empty and are sent exactly as
            // typed.
            String content = mEditTextContent.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                String name  = mEditTextName.getText().toString();
                String email = mEditTextEmail.getText().toString();
                // Send stays off while the request is pending, so repeated taps send it once.
                mImageButtonSend.setEnabled(false);
                APIClient.getInstance().postAddContact(this, name, email,
                        mTypes[mSpinnerType.getSelectedItemPosition()],
                        content, mCallback);
            }
        }
    }


    /**
     * Shows the given icon while its field is empty and hides it once text is entered; INVISIBLE
     * keeps the icon's space, so the row does not shift. It reacts only to edits, so the icon's
     * state before the first edit comes from the layout.
     */
    private class CustomTextWatcher implements TextWatcher {

        private ImageView imageView;

        public CustomTextWatcher(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }


    private class ContactUsCallback implements APICallbacks {

        /**
         * Called when postAddContact succeeds; task and data are not read. The send button stays
         * disabled here because the dialog's button finishes the activity.
         */
        @Override public void onSuccess(int task, Object data) {
            // 返回成功
            String message = getResources().getString(R.string.activity_contact_send);
            Utils.showDialog(ContactActivity.this, null, message, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        @Override public void onFailure(int task, Object data) {
            Utils.logw("ContactUsCallback onFailure");
            // Undoes the disable done in onClick so the same form can be sent again.
            mImageButtonSend.setEnabled(true);
            // 发送失败的时候没什么可做的
        }
    }
}
