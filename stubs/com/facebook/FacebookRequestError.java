// Stand-in for the Facebook SDK's graph request error: e() is its message.
package com.facebook;

public final class FacebookRequestError {

    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    public String e() {
        return message;
    }
}
