// Stand-in for the Facebook SDK's login result (shrunk name): the token that the login issued.
package com.facebook.login;

import com.facebook.AccessToken;

public class h {

    public final AccessToken accessToken;

    h(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
