// Stand-in for the Facebook SDK's default audience (shrunk name) of what is published.
package com.facebook.login;

public enum b_2 {
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
