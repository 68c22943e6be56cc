// Stand-in for the Facebook SDK's sharer (sharing service, no registry serves it as a jar).
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
