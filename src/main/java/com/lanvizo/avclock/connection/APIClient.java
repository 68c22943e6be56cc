/*
 * Sends the app's requests to a remote HTTP API and turns the replies into stored tokens, local
 * database rows or callback results. Each public method builds form parameters and posts them to
 * mBaseUri plus two path segments. An anonymous JsonHttpResponseHandler then answers, with
 * separate overloads for a JSON array reply, a JSON object reply and two kinds of failure. The
 * login methods save the server's user_token into Account, and the coupon methods read it back, so
 * coupon calls fail at once until a login has stored a token. The question, advertising and mail
 * methods send a LastUpdate timestamp from AvClockDbHelper, and several methods write parsed
 * Question, Share, Mail or Background rows back through that helper. Callers hear results through
 * APICallbacks, always tagged TASK_UNKNOWN, and every use checks the callback for null first.
 */
package com.lanvizo.avclock.connection;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvizo.avclock.AlarmIntentService;
import com.lanvizo.avclock.data.Account;
import com.lanvizo.avclock.data.Advertisement;
import com.lanvizo.avclock.data.AdvertisementAlarm;
import com.lanvizo.avclock.data.AvClockDbHelper;
import com.lanvizo.avclock.data.Background;
import com.lanvizo.avclock.data.LastUpdate;
import com.lanvizo.avclock.data.Mail;
import com.lanvizo.avclock.data.Question;
import com.lanvizo.avclock.data.Share;
import com.lanvizo.avclock.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncHttpClient so each request method can call the inherited post(context, url, params,
 * handler) directly; callers reach the single shared instance through getInstance.
 */
public class APIClient extends AsyncHttpClient {

    /**
     * Passed as the task id to every APICallbacks call in this class, so a listener shared by
     * several requests cannot tell them apart by this value.
     */
    public static final int TASK_UNKNOWN = -1;
    /**
     * Created on the first getInstance call and kept in this static field afterwards; the private
     * constructor leaves getInstance as the only way to obtain it.
     */
    private static APIClient mInstance = null;
    // The system property avclock.api.base points the client at another server, such as the stand-in in stubs/.
    private final Uri mBaseUri = Uri.parse(System.getProperty("avclock.api.base", "http://203.0.113.10/AVC/testdrive/"));
    private String mLanguage;
    /**
     * The quote marks are part of the text. A reply whose body is the JSON string "success" is
     * neither an object nor an array, so the library passes it raw, quotes included, to the String
     * overload of onFailure. The handlers below compare it there, ignoring case.
     */
    private static final String RESPONSE_SUCCESS = "\"success\"";

    /**
     * The language is picked once at construction; call setLanguage again to follow a later change
     * of the default locale.
     */
    private APIClient() {
        setLanguage();
    }

    /**
     * Builds the instance lazily on first use and returns the same object on every later call.
     */
    public static APIClient getInstance() {
        if (mInstance == null) {
            mInstance = new APIClient();
        }
        return mInstance;
    }

    /**
     * Locale.equals compares language, country and variant. So zh_CN and zh_TW both give "zh_tw",
     * while zh_HK matches neither constant and falls through to "en_us", as do en_US and any other
     * locale.
     */
    public void setLanguage() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            mLanguage = "zh_tw";
        } else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            mLanguage = "zh_tw";
        } else {
            mLanguage = "en_us";
        }
    }

    /**
     * Posts the Facebook id held by Account and, on a one-element array reply, stores the returned
     * user_token for the coupon calls.
     */
    public void postLoginByFb(final Context context, final APICallbacks callback) {
        RequestParams params = new RequestParams();
        params.put("user_fb", Account.getInstance(context).getFacebookId());

        post(context, mBaseUri.buildUpon().appendPath("user").appendPath("loginByFb").toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Utils.logd("postLoginByFb onSuccess 1, statusCode: " + statusCode);
                boolean tokenStored = false;
                if (response.length() == 1) {
                    try {
                        String userToken = ((JSONObject) response.get(0)).optString("user_token");
                        // The token is saved before any callback runs, so a listener reacting to
                        // onSuccess already finds it in Account.
                        Account.getInstance(context).setUserToken(userToken);
                        tokenStored = true;
                    } catch (JSONException e) {
                        Utils.logd("Failed to parse register api response.");
                        e.printStackTrace();
                    }
                }
                // The flag folds the parse outcome into one callback decision; success carries no
                // payload because the token itself is the result.
                if (callback != null) {
                    if (tokenStored) {
                        callback.onSuccess(TASK_UNKNOWN, null);
                    } else {
                        callback.onFailure(TASK_UNKNOWN, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Utils.logw("postLoginByFb onFailure, statusCode: " + statusCode + ", throwable: " + throwable);
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.logw("postLoginByFb onFailure 2, statusCode: " + statusCode
                        + ", responseString: " + responseString
                        + ", throwable: " + throwable);
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }
        });
    }

    /**
     * Follows the same flow as postLoginByFb against the loginByGoogle path: a one-object array
     * reply stores user_token, and any other array or a failure reports onFailure.
     */
    public void postLoginByGoogle(final Context context, final APICallbacks callback) {
        RequestParams params = new RequestParams();
        params.put("user_google", Account.getInstance(context).getFacebookId());

        post(context, mBaseUri.buildUpon().appendPath("user").appendPath("loginByGoogle").toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Utils.logd("postLoginByGoogle onSuccess 1, statusCode: " + statusCode);
                boolean tokenStored = false;
                // As in the Facebook login, a reply array of any length other than one is treated
                // as a failed login.
                if (response.length() == 1) {
                    try {
                        String userToken = ((JSONObject) response.get(0)).optString("user_token");
                        // Overwrites any token already stored, so the latest successful login
                        // decides which token the coupon calls send.
                        Account.getInstance(context).setUserToken(userToken);
                        tokenStored = true;
                    } catch (JSONException e) {
                        Utils.logd("Failed to parse register api response.");
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    if (tokenStored) {
                        callback.onSuccess(TASK_UNKNOWN, null);
                    } else {
                        callback.onFailure(TASK_UNKNOWN, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Utils.logw("postLoginByGoogle onFailure, statusCode: " + statusCode + ", throwable: " + throwable);
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.logw("postLoginByGoogle onFailure 2, statusCode: " + statusCode
                        + ", responseString: " + responseString
                        + ", throwable: " + throwable);
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }
        });
    }

    /**
     * Asks for questions changed since the stored QUESTION timestamp. A non-empty array is written
     * through updateQuestions. An empty array, an object reply or a failure starts the audio
     * download instead, and a malformed element does neither.
     */
    public void postUpdateQuestion(final Context context, final APICallbacks callback) {
        AvClockDbHelper dbHelper = new AvClockDbHelper(context);
        LastUpdate lastUpdate = dbHelper.getLastUpdate(LastUpdate.Type.QUESTION);

        RequestParams params = new RequestParams();
        params.put("last_update", lastUpdate.getTimestampText());
        // The language parameter is the fixed value "1" here, while postUpdateMail sends
        // Utils.getApiLanguage() instead.
        params.put("language", "1");

        post(context, mBaseUri.buildUpon().appendPath("question").appendPath("update").toString(),
                params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                Utils.logd("postUpdateQuestion onSuccess 1, statusCode: " + statusCode
                        + " response: " + response.toString());
                // The reply count picks the branch. For example, 3 elements are parsed into 3
                // Question rows and stored, while 0 elements go straight to the audio download.
                int count = response.length();
                AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                if (count != 0) {
                    // Rows are collected first and written in one updateQuestions call, so a bad
                    // element stops the loop before anything reaches the database.
                    List<Question> listQuestion = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = (JSONObject) response.get(i);
                            Question question = new Question(jsonObject);
                            listQuestion.add(question);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.logw("Failed to get questions, maybe wrong data format.");
                            // Returning here drops every question parsed so far and also skips the
                            // audio download that the other outcomes start.
                            return;
                        }
                    }
                    dbHelper.updateQuestions(listQuestion);
                } else {
                    // With nothing new to store, the download starts right away; after a non-empty
                    // update this handler does not start it.
                    AlarmIntentService.startActionDownloadAudio(context);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Utils.logd("postUpdateQuestion onSuccess 2, statusCode: " + statusCode
                        + " response: " + response.toString());
                // A JSON object reply carries no question list, so it is treated like an empty
                // update and only triggers the download.
                AlarmIntentService.startActionDownloadAudio(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Utils.logw("postUpdateQuestion onFailure, statusCode: "
                        + statusCode + ", throwable: " + throwable);
                // Failures still start the audio download, so the download does not depend on the
                // question update succeeding.
                AlarmIntentService.startActionDownloadAudio(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Utils.logw("postUpdateQuestion onFailure"
                        + ", statusCode: " + statusCode
                        + ", responseString: " + responseString
                        + ", throwable: " + throwable);
                AlarmIntentService.startActionDownloadAudio(context);
            }
        });
    }

    /**
     * Posts with no parameters. A non-empty array of Share rows is stored through updateShares,
     * and an empty array starts the audio download. Object replies and failures are only logged,
     * and callback is never invoked.
     */
    public void postShare(final Context context, final APICallbacks callback) {
        post(context, mBaseUri.buildUpon().appendPath("share").appendPath("share").toString(),
                null, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("postShare onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // For example, a 2-element array is parsed into 2 Share rows and stored; a
                        // 0-element array skips the database and starts the download.
                        int count = response.length();
                        AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                        if (count != 0) {
                            // All rows are parsed before updateShares runs, so one malformed
                            // element returns early and leaves the stored shares as they were.
                            List<Share> listShare = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = (JSONObject) response.get(i);
                                    Share share = new Share(jsonObject);
                                    listShare.add(share);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.logw("Failed to get shares, maybe wrong data format.");
                                    return;
                                }
                            }
                            dbHelper.updateShares(listShare);
                        } else {
                            AlarmIntentService.startActionDownloadAudio(context);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("postShare onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postShare onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postShare onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                    }
                });
    }

    /**
     * Fetches the coupon list for the stored user token and hands the raw JSONArray to the caller;
     * without a token it reports failure at once and sends nothing.
     */
    public void postListCoupon(final Context context, final APICallbacks callback) {

        String userToken = Account.getInstance(context).getUserToken();
        // TextUtils.isEmpty treats null and "" alike, so a user with no stored token fails here
        // synchronously, before post is called.
        if (TextUtils.isEmpty(userToken)) {
            Utils.logw("has no user token");
            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_token", userToken);

        post(context, mBaseUri.buildUpon().appendPath("coupon").appendPath("list").toString(),
                params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONArray response) {
                Utils.logd("onSuccess 1, statusCode: " + statusCode
                        + " response: " + response.toString());
                // The array goes to the caller unparsed; turning it into coupons is the listener's
                // job.
                if (callback != null) callback.onSuccess(TASK_UNKNOWN, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Utils.logd("onSuccess 2, statusCode: " + statusCode
                        + " response: " + response.toString());
                // An object reply carries no list, so it is reported as failure even though the
                // HTTP call itself succeeded.
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Utils.logw("onFailure, statusCode: "
                        + statusCode + ", throwable: " + throwable);
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                Utils.logw("onFailure"
                        + ", statusCode: " + statusCode
                        + ", responseString: " + responseString
                        + ", throwable: " + throwable);

                // 這邊 server 會回應 "success"
                if (RESPONSE_SUCCESS.equalsIgnoreCase(responseString)) {
                    // Logged only; the match does not change the outcome of this handler.
                    Utils.logd("success actually");
                }
                // No coupon list came back, so the caller keeps what it has.
                if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            }
        });
    }

    /**
     * Asks the server to add a coupon for the stored user token. The reply is only logged;
     * callback is used solely for the missing-token failure above.
     */
    public void postAddCoupon(final Context context, final APICallbacks callback) {

        String userToken = Account.getInstance(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.logw("has no user token");
            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_token", userToken);

        post(context, mBaseUri.buildUpon().appendPath("coupon").appendPath("add").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        // Array and object replies are logged and nothing further happens, so the
                        // caller gets no result from a completed request.
                        Utils.logd("onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);

                        // 這邊 server 會回應 "success"
                        if (RESPONSE_SUCCESS.equalsIgnoreCase(responseString)) {
                            // Logged only; no branch of this handler calls the callback.
                            Utils.logd("success actually");
                        }
                    }
                });
    }

    /**
     * Deletes one coupon by id for the stored user token; only a quoted "success" text reply is
     * reported as success.
     */
    public void postDeleteCoupon(final Context context, String couponId, final APICallbacks callback) {

        String userToken = Account.getInstance(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.logw("has no user token");
            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            return;
        }
        RequestParams params = new RequestParams();
        // couponId is sent as given, with no check for null or empty values before the request.
        params.put("id", couponId);
        params.put("user_token", userToken);

        Utils.logd("deleting coupon with user token");
        Utils.logd("deleting coupon id " + couponId);

        post(context, mBaseUri.buildUpon().appendPath("coupon").appendPath("delete").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // Array and object replies both count as failure for this endpoint;
                        // success is signalled only through the text reply handled in the String
                        // onFailure overload.
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);

                        // 這邊 server 會回應 "success"
                        if (RESPONSE_SUCCESS.equalsIgnoreCase(responseString)) {
                            Utils.logd("success actually");
                            // Only this path reports success. A body of "Success" with its quotes
                            // matches, since case is ignored, while a bare success without quotes
                            // goes to onFailure.
                            if (callback != null) callback.onSuccess(TASK_UNKNOWN, null);
                        } else {
                            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                        }
                    }
                });
    }

    /**
     * Marks one coupon as used for the stored user token, with the same reply rules as
     * postDeleteCoupon: only the quoted success text counts as success.
     */
    public void postUseCoupon(final Context context, String couponId, final APICallbacks callback) {

        String userToken = Account.getInstance(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            Utils.logw("has no user token");
            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", couponId);
        params.put("user_token", userToken);

        post(context, mBaseUri.buildUpon().appendPath("coupon").appendPath("use").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Utils.logd("onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // Any parsed JSON reply, array or object, is reported as failure here.
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);

                        // 這邊 server 會回應 "success"
                        if (RESPONSE_SUCCESS.equalsIgnoreCase(responseString)) {
                            Utils.logd("success actually");
                            // The success text is the only route to onSuccess for this request.
                            if (callback != null) callback.onSuccess(TASK_UNKNOWN, null);
                        } else {
                            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                        }
                    }
                });
    }

    /**
     * Fetches the newest advertisement since the ADVERTISING timestamp. A one-element array is
     * handed to Advertisement.parseFromJson, and only then does the stored timestamp move to now.
     * The callback is never invoked.
     */
    public void postUpdateAdvertising(final Context context, final APICallbacks callback) {
        AvClockDbHelper dbHelper = new AvClockDbHelper(context);
        LastUpdate lastUpdate = dbHelper.getLastUpdate(LastUpdate.Type.ADVERTISING);

        RequestParams params = new RequestParams();
        params.put("last_update", lastUpdate.getTimestampText());
        params.put("language", "1");

        Utils.logd("postUpdateAdvertising last_update " + lastUpdate.getTimestampText());

        post(context, mBaseUri.buildUpon().appendPath("advertising").appendPath("update").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("postUpdateAdvertising onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // Arrays of any other length, including empty, leave the stored timestamp
                        // unchanged, so the next call asks from the same point.
                        if (response.length() == 1) {
                            Advertisement advertisement = new Advertisement(context);
                            try {
                                JSONObject jsonObject = (JSONObject) response.get(0);
                                advertisement.parseFromJson(jsonObject);
                                AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                                // Runs only after parseFromJson returns, so a JSONException keeps
                                // the old timestamp and the same data is requested again next
                                // time.
                                dbHelper.updateLastUpdate(new LastUpdate(
                                        LastUpdate.Type.ADVERTISING, Calendar.getInstance()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logw("Failed to get/parse advertisement, maybe wrong data format.");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("postUpdateAdvertising onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postUpdateAdvertising onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postUpdateAdvertising onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                    }
                });
    }

    /**
     * Follows the postUpdateAdvertising flow for the alarm advertisement, using the update11av
     * path, AdvertisementAlarm and the ADVERTISING_ALARM timestamp, which is kept separate from
     * the plain advertising one.
     */
    public void postUpdateAlarmAdvertising(final Context context, final APICallbacks callback) {
        AvClockDbHelper dbHelper = new AvClockDbHelper(context);
        LastUpdate lastUpdate = dbHelper.getLastUpdate(LastUpdate.Type.ADVERTISING_ALARM);

        RequestParams params = new RequestParams();
        params.put("last_update", lastUpdate.getTimestampText());
        params.put("language", "1");

        Utils.logd("postUpdateAlarmAdvertising last_update " + lastUpdate.getTimestampText());

        post(context, mBaseUri.buildUpon().appendPath("advertising").appendPath("update11av").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("postUpdateAlarmAdvertising onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // As with the plain advertisement, only a reply of exactly one element is
                        // parsed; other lengths are logged and dropped.
                        if (response.length() == 1) {
                            AdvertisementAlarm advertisementAlarm = new AdvertisementAlarm(context);
                            try {
                                JSONObject jsonObject = (JSONObject) response.get(0);
                                advertisementAlarm.parseFromJson(jsonObject);
                                AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                                // The ADVERTISING_ALARM timestamp moves to the current device time
                                // only after a successful parse, so a failed parse is retried from
                                // the old point.
                                dbHelper.updateLastUpdate(new LastUpdate(
                                        LastUpdate.Type.ADVERTISING_ALARM, Calendar.getInstance()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.logw("Failed to get/parse advertisement, maybe wrong data format.");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("postUpdateAlarmAdvertising onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postUpdateAlarmAdvertising onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postUpdateAlarmAdvertising onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                    }
                });
    }

    /**
     * Submits a contact message with the four values sent as given; only a quoted "success" text
     * reply is reported as success.
     */
    public void postAddContact(final Context context, String name, String email, String type, String content, final APICallbacks callback) {

        RequestParams params = new RequestParams();
        params.put("user_name", name);
        params.put("email", email);
        params.put("type", type);
        params.put("content", content);

        post(context, mBaseUri.buildUpon().appendPath("contact").appendPath("add").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("postAddContact onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // A parsed JSON array or object is not the expected reply for this
                        // endpoint, so both are reported as failure.
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Utils.logd("postAddContact onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postAddContact onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postAddContact onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                        // 這邊 server 會回應 "success"
                        if (RESPONSE_SUCCESS.equalsIgnoreCase(responseString)) {
                            Utils.logd("success actually");
                            if (callback != null) callback.onSuccess(TASK_UNKNOWN, null);
                        } else {
                            if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                        }
                    }
                });
    }

    /**
     * Fetches mails newer than the MAIL timestamp in the language from Utils.getApiLanguage(). It
     * stores a non-empty array through updateMails and then reports success.
     */
    public void postUpdateMail(final Context context, final APICallbacks callback) {
        AvClockDbHelper dbHelper = new AvClockDbHelper(context);
        LastUpdate lastUpdate = dbHelper.getLastUpdate(LastUpdate.Type.MAIL);

        RequestParams params = new RequestParams();
        params.put("last_update", lastUpdate.getTimestampText());
        params.put("language", Utils.getApiLanguage());

        post(context, mBaseUri.buildUpon().appendPath("mailnews").appendPath("update").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONArray response) {
                        Utils.logd("postUpdateMail onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        int count = response.length();
                        // An empty array ends the handler with no database write and no callback.
                        if (count != 0) {
                            List<Mail> listMail = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = (JSONObject) response.get(i);
                                    Mail mail = new Mail(jsonObject);
                                    listMail.add(mail);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.logw("Failed to get mails, maybe wrong data format.");
                                    // Returning on a malformed element skips both the write and
                                    // the callback, so the caller gets no result for this reply.
                                    return;
                                }
                            }
                            AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                            dbHelper.updateMails(listMail);
                            // Called after updateMails returns, once all parsed mails have been
                            // passed to the database helper.
                            if (callback != null) callback.onSuccess(TASK_UNKNOWN, null);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Object replies are only logged and no callback follows, unlike the
                        // failure overloads below.
                        Utils.logd("postUpdateMail onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postUpdateMail onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                        // Failures report onFailure, so a listener on this request hears back
                        // after a failure or a non-empty array, but not after an empty array or an
                        // object reply.
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postUpdateMail onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                        if (callback != null) callback.onFailure(TASK_UNKNOWN, null);
                    }
                });
    }

    /**
     * Requests the picture list with is_GooglePlay set to "0". A non-empty array becomes
     * Background rows stored through updateBackgrounds on an AsyncTask worker thread.
     */
    public void postListPicture(final Context context, final APICallbacks callback) {
        RequestParams params = new RequestParams();
        params.put("is_GooglePlay", "0");

        post(context, mBaseUri.buildUpon().appendPath("picture").appendPath("list").toString(),
                params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          final JSONArray response) {
                        Utils.logd("postListPicture onSuccess 1, statusCode: " + statusCode
                                + " response: " + response.toString());
                        // Parse and store the pictures off the main thread
                        new AsyncTask<JSONArray, Void, Void>() {

                            @Override
                            protected Void doInBackground(JSONArray... params) {

                                JSONArray response = params[0];
                                int count = response.length();
                                // An empty array writes nothing and calls no callback.
                                if (count != 0) {
                                    List<Background> listPicture = new ArrayList<>();
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            JSONObject jsonObject = (JSONObject) response.get(i);
                                            Background bg = new Background(jsonObject);
                                            listPicture.add(bg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Utils.logw("Failed to get pictures, maybe wrong data format.");
                                            // Returning null abandons every row parsed so far and
                                            // skips both updateBackgrounds and the callback.
                                            return null;
                                        }
                                    }
                                    AvClockDbHelper dbHelper = new AvClockDbHelper(context);
                                    dbHelper.updateBackgrounds(listPicture);
                                    // Runs only after updateBackgrounds returns, still on the
                                    // worker thread, so any UI work in the listener must be posted
                                    // to the main thread.
                                    if (callback != null) callback.onSuccess(TASK_UNKNOWN, null);
                                }
                                return null;
                            }
                        }.execute(response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Object replies and both failure kinds below are logged only; the
                        // callback hears nothing from them.
                        Utils.logd("postListPicture onSuccess 2, statusCode: " + statusCode
                                + " response: " + response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Utils.logw("postListPicture onFailure, statusCode: "
                                + statusCode + ", throwable: " + throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Utils.logw("postListPicture onFailure"
                                + ", statusCode: " + statusCode
                                + ", responseString: " + responseString
                                + ", throwable: " + throwable);
                    }
                });
    }
}
