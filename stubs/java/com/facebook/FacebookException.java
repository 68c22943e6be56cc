// Stand-in for the Facebook SDK's exception (sign-in service, no registry serves it as a jar).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
