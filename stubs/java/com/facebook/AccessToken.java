// Stand-in for the Facebook SDK's access token (sign-in service, no registry serves it as a jar): it carries the
// logged-in user's id and name.
package com.facebook;

public class AccessToken {
    private final String mUserId;
    private final String mUserName;

    public AccessToken(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    String getUserName() {
        return mUserName;
    }
}
