// Stand-in for the Facebook SDK's Graph request (sign-in service, no registry serves it as a jar): the "me" request
// answers, on the main thread, with the id and name of the access token's user.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    me.put("id", mAccessToken.getUserId());
                    me.put("name", mAccessToken.getUserName());
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                mCallback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
