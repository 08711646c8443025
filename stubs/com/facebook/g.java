// Stand-in for the Facebook SDK's entry point (FacebookSdk, under its shrunk name); sign-in is a
// service that is not rebuilt. Starting it calls back on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class g {

    private static volatile boolean initialized;

    public interface a_2 {
        void a();
    }

    public static void a(Context context, final a_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.a();
        });
    }

    public static boolean a() {
        return initialized;
    }
}
