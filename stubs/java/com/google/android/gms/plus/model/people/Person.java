// Stand-in for a Google+ profile (sign-in service, no registry serves it).
package com.google.android.gms.plus.model.people;

/**
 * Play services defines Person as an interface; this is a class.
 */
public class Person {
    private final String mDisplayName;
    private final Image mImage;

    public Person(String displayName, String imageUrl) {
        mDisplayName = displayName;
        mImage = new Image(imageUrl);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Image getImage() {
        return mImage;
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
