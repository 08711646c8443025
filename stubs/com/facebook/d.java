// Stand-in for the Facebook SDK's access token tracker (shrunk name): told of every change of the
// current token from its making until b() stops it.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class d {

    private static final List<d> tracking = new CopyOnWriteArrayList<d>();

    public d() {
        tracking.add(this);
    }

    protected abstract void a(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void b() {
        tracking.remove(this);
    }

    static void changed(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (d tracker : tracking) {
            tracker.a(oldAccessToken, currentAccessToken);
        }
    }
}
