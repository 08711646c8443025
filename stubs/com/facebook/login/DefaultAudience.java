// Stand-in for the Facebook SDK's default audience of what is published.
package com.facebook.login;

public enum DefaultAudience {
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
