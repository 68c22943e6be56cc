// Stand-in for the Facebook SDK's callback manager (sign-in service, no registry serves it as a jar): the stand-in
// login and share dialog answer their callbacks directly, so nothing waits for an activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
