// Stand-in for the Facebook SDK (sign-in and sharing service, no registry serves it as a jar).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
