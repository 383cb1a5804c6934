package com.facebook;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's Profile. There is no current profile until a login succeeds
 * (see the stand-in LoginManager); a change is told to every ProfileTracker that is tracking.
 */
public final class Profile {
    private static volatile Profile currentProfile;
    private final String id;
    private final String firstName;
    private final String lastName;
    private final Uri pictureUri;

    /**
     * The stand-in's own constructor, for test code that fills the device's account. The picture
     * is read from pictureUri.
     */
    public Profile(String id, String firstName, String lastName, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            ProfileTracker.profileChanged(oldProfile, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri == null) {
            return null;
        }
        return pictureUri.buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
