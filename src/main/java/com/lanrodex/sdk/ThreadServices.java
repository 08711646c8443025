package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.IJniServices;

/**
 * Singleton handed to native code for its threads. The holder class creates it on the first
 * getInstance call.
 */
final class ThreadServices extends IJniServices {

    public static ThreadServices getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static ThreadServices instance = new ThreadServices();
    }
}
