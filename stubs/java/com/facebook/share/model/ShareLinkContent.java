// Stand-in for the Facebook SDK's link content (sharing service, no registry serves it as a jar).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String mContentTitle;
    private final Uri mContentUrl;
    private final String mContentDescription;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentUrl = builder.mContentUrl;
        mContentDescription = builder.mContentDescription;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public static class Builder {
        private String mContentTitle;
        private Uri mContentUrl;
        private String mContentDescription;

        public Builder setContentTitle(String title) {
            mContentTitle = title;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mContentUrl = url;
            return this;
        }

        /** The stand-in dialog shows no image. */
        public Builder setImageUrl(Uri url) {
            return this;
        }

        public Builder setContentDescription(String description) {
            mContentDescription = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
