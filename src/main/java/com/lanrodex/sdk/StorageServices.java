package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.IJniServices;

/**
 * Singleton handed to native code for its storage. The holder class creates it on the first
 * getInstance call.
 */
final class StorageServices extends IJniServices {

    public static StorageServices getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static StorageServices instance = new StorageServices();
    }
}
