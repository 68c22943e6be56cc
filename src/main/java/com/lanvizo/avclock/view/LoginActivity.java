/*
 * Runs the sign-in screen, with a Facebook route, a Google+ route and a link that opens a
 * registration page. Each social route first collects a user id and name, stores them in the
 * shared Account singleton, then asks APIClient to log in, with LoginCallback handling the reply.
 * On success, LoginCallback saves mType and the user token to Account and closes the screen.
 * Google connection failures pass through a resolution intent or an error dialog. The
 * mResolvingError flag makes sure only one resolution runs at a time, and onActivityResult or the
 * dialog's dismissal clears it.
 */
package com.lanvizo.avclock.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvizo.avclock.R;
import com.lanvizo.avclock.connection.APICallbacks;
import com.lanvizo.avclock.connection.APIClient;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends AdvertisementActivity implements View.OnClickListener
{
	private CallbackManager callbackManager;

	private EditText mEditTextEmail, mEditTextPassword;
	private ImageView mImageViewEmail, mImageViewPassword;

	private ViewGroup mViewGroupProgress;

	private GoogleApiClient mGoogleApiClient;
	private GoogleConnectionCallbacks mGoogleConnectionCallbacks;

	/**
	 * Login route chosen by the last button press: 1 for Facebook, 2 for Google, 3 for the login
	 * button, and 0 before any press. It reaches Account only when LoginCallback.onSuccess finds a
	 * stored token.
	 */
	private int mType = 0;
	private ImageButton mImageButtonFacebook, mImageButtonGoogle, mImageButtonLogin, mImageButtonRegister;
	private ImageButton mImageButtonBack;

	private LoginCallback mLoginCallback;
	private AccessToken mFacebookAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The ad views are looked up before super.onCreate, so they are already set when
		// AdvertisementActivity's onCreate runs.
		setContentView(R.layout.activity_login);
		mImageViewAd = (ImageView) findViewById(R.id.login_ad_image);
		mAdView = (AdView) findViewById(R.id.login_admob_view);

		super.onCreate(savedInstanceState);

		// facebook
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Facebook results reach this callback only because onActivityResult forwards them to
		// callbackManager. A cancel or an error is only logged, so the screen stays open.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
			{
				@Override
				public void onSuccess(LoginResult loginResult)
				{
					Utils.logd("onSuccess: " + loginResult.toString());
					mFacebookAccessToken = loginResult.getAccessToken();
					getFacebookInfo(mFacebookAccessToken);
				}

				@Override
				public void onCancel()
				{
					Utils.logd("onCancel");
				}

				@Override
				public void onError(FacebookException exception)
				{
					Utils.logd("onError: " + exception.toString());
				}
			});

		mImageButtonBack = (ImageButton) findViewById(R.id.login_back);
		mImageButtonFacebook = (ImageButton) findViewById(R.id.login_facebook);
		mImageButtonGoogle = (ImageButton) findViewById(R.id.login_google);
		mImageButtonLogin = (ImageButton) findViewById(R.id.login_login);
		mImageButtonRegister = (ImageButton) findViewById(R.id.login_register);

		mImageButtonBack.setOnClickListener(this);
		mImageButtonFacebook.setOnClickListener(this);
		mImageButtonGoogle.setOnClickListener(this);
		mImageButtonLogin.setOnClickListener(this);
		mImageButtonRegister.setOnClickListener(this);

		mEditTextEmail = (EditText) findViewById(R.id.login_edittext_email);
		mEditTextPassword = (EditText) findViewById(R.id.login_edittext_password);
		mImageViewEmail = (ImageView) findViewById(R.id.login_image_email);
		mImageViewPassword = (ImageView) findViewById(R.id.login_image_password);

		mViewGroupProgress = (ViewGroup) findViewById(R.id.login_progress_view);

		mLoginCallback = new LoginCallback();
		mGoogleConnectionCallbacks = new GoogleConnectionCallbacks();

		// Both ad views start hidden. The AdMob view appears only once onAdLoaded fires, and this
		// class never shows the image view.
		mAdView.setVisibility(View.GONE);
		mImageViewAd.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{// Code to be executed when an ad finishes loading.
					super.onAdLoaded();
					mAdView.setVisibility(View.VISIBLE);
				}
			});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1001 comes back from either a Google resolution intent or the Play Services error
		// dialog. Every other request code belongs to the Facebook login flow.
		if (requestCode == REQUEST_RESOLVE_ERROR)
		{
			Utils.logd("requestCode == REQUEST_RESOLVE_ERROR");
			// Cleared whatever the result, so a later connection failure can start a new
			// resolution.
			mResolvingError = false;
			if (resultCode == RESULT_OK)
			{
				Utils.logd("resultCode == RESULT_OK");
				// Make sure the app is not already connected or attempting to connect
				if (!mGoogleApiClient.isConnecting()
					 && !mGoogleApiClient.isConnected())
				{
					Utils.logd("mGoogleApiClient.connect()");
					mGoogleApiClient.connect();
				}
			}
		}
		else
		{
			// Without this forwarding, the FacebookCallback registered in onCreate would never be
			// called.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop()
	{
		// Disconnect google api client
		if (mGoogleApiClient != null)
		{
			// The client exists only after the Google button has been pressed, hence the null
			// check. Nothing in this class reconnects it after a stop, so another Google attempt
			// needs another press.
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	///////////////////////////////////////////////////////////////
	// ---------------------------------
	// Login Button
	// ---------------------------------
	private class LoginCallback implements APICallbacks
	{

		@Override
		public void onSuccess(int task, Object data)
		{
			// The token is read back from Account, so the APIClient call is expected to store it
			// there before calling back. If it is empty, the screen stays open; otherwise type and
			// token are saved and the activity finishes.
			String userToken = Account.getInstance(LoginActivity.this).getUserToken();
			if (TextUtils.isEmpty(userToken))
			{
				Utils.logd("login callback onSuccess has no userToken");
			}
			else
			{
				Utils.logd("login callback onSuccess has userToken");
				Account.getInstance(LoginActivity.this).setType(mType);
				Account.getInstance(LoginActivity.this).setUserToken(userToken);
				Account.getInstance(LoginActivity.this).save();

				finish();
			}

		}

		@Override
		public void onFailure(int task, Object data)
		{
			// Only logs whether a token is present. The screen stays open and no message is shown.
			String userToken = Account.getInstance(LoginActivity.this).getUserToken();
			if (TextUtils.isEmpty(userToken))
			{
				Utils.logd("login callback onFailure has no userToken");
			}
			else
			{
				Utils.logd("login callback onFailure has userToken");
			}
		}
	}

	// ///////////////////////////////////////////////////////////////
	// ---------------------------------
	// Button Clicked
	// ---------------------------------
	@Override
	public void onClick(View v)
	{
		// Matches the clicked view by identity against the stored buttons. A press on the login
		// button only sets mType to 3.
		if (v.equals(mImageButtonBack))
		{
			finish();
		}
		else if (v.equals(mImageButtonFacebook)) // TODO: mImageButtonLogin is not implemented
		{
			mType = 1; // facebook
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));

		}
		else if (v.equals(mImageButtonGoogle))
		{
			mType = 2;
			// Each press builds a new client and overwrites the previous reference. The result
			// arrives in GoogleConnectionCallbacks: onConnected, or onConnectionFailed.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(mGoogleConnectionCallbacks)
				.addOnConnectionFailedListener(mGoogleConnectionCallbacks)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
			mGoogleApiClient.connect();
		}
		else if (v.equals(mImageButtonLogin))
		{
			mType = 3;

		}
		else if (v.equals(mImageButtonRegister))
		{
			// Registration happens outside the app, so nothing here waits for a result.
			Utils.openUrl(this, Utils.URL_GOOGLE_PLAY_REGISTER_WEB);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ---------------------------------
	// Facebook Callback
	// ---------------------------------
	private void getFacebookInfo(AccessToken accessToken)
	{
		// The Graph "me" request runs asynchronously, and the login call is made only inside its
		// callback. For example, a response holding an id but no name stores the id plus an empty
		// user name, then posts the Facebook login. A response with no id logs a warning and sends
		// nothing.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
			new GraphRequest.GraphJSONObjectCallback()
			{
				@Override
				public void onCompleted(JSONObject object, GraphResponse response)
				{
					boolean isOK = false;
					if (object != null)
					{
						String facebook_id = object.optString("id");
						if (!TextUtils.isEmpty(facebook_id))
						{
							Account.getInstance(LoginActivity.this).setFacebookId(facebook_id);
							String name = object.optString("name");
							if (!TextUtils.isEmpty(name))
							{
								Account.getInstance(LoginActivity.this).setFacebookUserName(name);
							}
							else
							{
								Account.getInstance(LoginActivity.this).setFacebookUserName("");
							}
							APIClient.getInstance().postLoginByFb(LoginActivity.this, mLoginCallback);
							isOK = true;
						}
					}

					if (!isOK)
					{
						Utils.logw("failed to get facebook id");
					}
				}
			});
		Bundle parameters = new Bundle();
		// Only id and name are read in the callback above; link is requested but not used here.
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
	}

	//////////////////////////////////////////////////////////////////////////
	// Google Callback
	//////////////////////////////////////////////////////////////////////////
	private class GoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
	{

		@Override
		public void onConnected(Bundle bundle)
		{
			Utils.logd("onConnected");
			// The profile can be read only once the client is connected, which is why it is
			// fetched here and not right after connect().
			getProfileInformation();
		}

		@Override
		public void onConnectionSuspended(int i)
		{
			Utils.logd("onConnectionSuspended, i: " + i);
		}

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult)
		{
			Utils.logd("onConnectionFailed, connectionResult: " + connectionResult);

			// While a resolution intent or an error dialog is pending, further failures are
			// ignored, so two resolutions cannot stack.
			if (mResolvingError)
			{
				// Already attempting to resolve an error.
				Utils.logd("Already attempting to resolve an error.");
				return;
			}
			else if (connectionResult.hasResolution())
			{
				Utils.logd("hasResolution");
				try
				{
					// Set before starting the intent, so any failure reported meanwhile returns
					// early at the guard above.
					mResolvingError = true;
					connectionResult.startResolutionForResult(LoginActivity.this, REQUEST_RESOLVE_ERROR);
				}
				catch (IntentSender.SendIntentException e)
				{
					// There was an error with the resolution intent. Try again.
					Utils.logd("There was an error with the resolution intent. Try again.");
					// If the resolution intent cannot be sent, the code simply tries to connect
					// again.
					mGoogleApiClient.connect();
				}
			}
			else
			{
				// Show dialog using GooglePlayServicesUtil.getErrorDialog()
				Utils.logd("Show dialog using GooglePlayServicesUtil.getErrorDialog()");
				// With no resolution available, the dialog is the only feedback. The flag stays
				// set until ErrorDialogFragment is dismissed.
				showErrorDialog(connectionResult.getErrorCode());
				mResolvingError = true;
			}
		}
	}

	private void showErrorDialog(int errorCode)
	{
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		// The error code travels in the fragment's arguments, so the dialog can rebuild it if the
		// framework re-creates the fragment.
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getFragmentManager(), "errordialog");
	}

	// Google+ code to retrieve profile information
	private void getProfileInformation()
	{
		try
		{
			// With no current person, nothing is stored and no login is sent. Any exception thrown
			// while reading the profile is printed, and the login is skipped.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null)
			{
				Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();
				String personPhotoUrl = currentPerson.getImage().getUrl();
				String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

				Utils.logd("personName: " + personName);
				Utils.logd("email: " + email);
				Utils.logd("personPhotoUrl: " + personPhotoUrl);

				// The Google profile is stored in the same Account slots as Facebook: the display
				// name as the user name, the account email as the id, and the photo URL as the
				// photo path.
				Account.getInstance(LoginActivity.this).setFacebookUserName(personName);
				Account.getInstance(LoginActivity.this).setFacebookId(email);
				Account.getInstance(LoginActivity.this).setPhotoPath(personPhotoUrl); // NOTE: stores the photo url

				APIClient.getInstance().postLoginByGoogle(LoginActivity.this, mLoginCallback);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////
	// ---------------------------------
	// Google - Resolving Connection Error
	// ---------------------------------
	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * One request code serves both the resolution intent and the error dialog, so onActivityResult
	 * handles them in one branch.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	// Bool to track whether the app is already resolving an error
	private boolean mResolvingError = false;

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment
	{
		/**
		 * The framework re-creates fragments through a public no-argument constructor, so this one
		 * has to stay.
		 */
		public ErrorDialogFragment()
		{
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(),
				REQUEST_RESOLVE_ERROR);
		}

		/**
		 * Casts the host to LoginActivity, so the fragment must only ever be shown from this
		 * activity.
		 */
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			((LoginActivity) getActivity()).onDialogDismissed();
		}
	}

	public void onDialogDismissed()
	{
		// Reached through the dialog's dismissal. It reopens the guard in onConnectionFailed, just
		// as onActivityResult does for the resolution route.
		mResolvingError = false;
	}
}
