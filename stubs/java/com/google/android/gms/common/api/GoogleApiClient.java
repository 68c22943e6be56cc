// Stand-in for Google Play services' API client (sign-in service, no registry serves it). The Google account comes
// from the system properties avclock.google.name, avclock.google.email and avclock.google.photo: with an e-mail set,
// connect() connects; without one it fails with a ConnectionResult that has no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder context, addApi and addScope are ignored. Whether connect() succeeds depends only on the
 * e-mail property, and that property is read when the posted task runs rather than when connect()
 * is called.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    /** The signed-in account's value for key (name, email or photo), or null when none is set. */
    public static String getAccountValue(String key) {
        return isSignedIn() ? System.getProperty("avclock.google." + key) : null;
    }

    private static boolean isSignedIn() {
        String email = System.getProperty("avclock.google.email");
        return email != null && !email.isEmpty();
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = isSignedIn();
                if (mConnected) {
                    for (ConnectionCallbacks callbacks : mCallbacks) callbacks.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : mFailedListeners)
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnecting() {
        // Always false here, even while connect() is pending, unlike the real client, which
        // reports true until the connection resolves.
        return false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
