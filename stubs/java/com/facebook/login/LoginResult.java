// Stand-in for the Facebook SDK's login result (sign-in service, no registry serves it as a jar).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + mAccessToken.getUserId() + "}";
    }
}
