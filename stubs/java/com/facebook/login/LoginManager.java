// Stand-in for the Facebook SDK's login manager (sign-in service, no registry serves it as a jar). The Facebook
// account comes from the system properties avclock.facebook.id and avclock.facebook.name: with an id set, login
// succeeds with that account; without one, login reports onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = System.getProperty("avclock.facebook.id");
                if (id == null || id.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(
                            new AccessToken(id, System.getProperty("avclock.facebook.name", ""))));
                }
            }
        });
    }
}
