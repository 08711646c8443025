// Stand-in for the Facebook SDK's graph response (shrunk name): a() is its error, c() the raw
// JSON answer.
package com.facebook;

public final class j {

    private final String rawResponse;
    private final FacebookRequestError error;

    j(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookRequestError a() {
        return error;
    }

    public String c() {
        return rawResponse;
    }
}
