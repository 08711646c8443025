// Stand-in for the Facebook SDK's entry point; sign-in is a service that is not rebuilt. Starting
// it calls back on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {

    private static volatile boolean initialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, final InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onInitialized();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
