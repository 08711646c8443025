// Stand-in for the Facebook SDK's profile; making one current tells every started profile
// tracker.
package com.facebook;

public final class Profile {

    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    static void setCurrent(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.changed(old, profile);
    }

    public String getId() {
        return id;
    }
}
