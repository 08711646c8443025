// Stand-in for the Facebook SDK's profile tracker (shrunk name): told of every change of the
// current profile from its making until b() stops it.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class p {

    private static final List<p> tracking = new CopyOnWriteArrayList<p>();

    public p() {
        tracking.add(this);
    }

    protected abstract void a(Profile oldProfile, Profile currentProfile);

    public void b() {
        tracking.remove(this);
    }

    static void changed(Profile oldProfile, Profile currentProfile) {
        for (p tracker : tracking) {
            tracker.a(oldProfile, currentProfile);
        }
    }
}
