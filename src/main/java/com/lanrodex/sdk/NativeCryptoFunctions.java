package com.lanrodex.sdk;

import com.lanrodex.sdk.jni.IJniServices;

/**
 * Singleton handed to native code for its crypto functions. The holder class creates it on the first
 * getInstance call.
 */
final class NativeCryptoFunctions extends IJniServices {

    public static NativeCryptoFunctions getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static NativeCryptoFunctions instance = new NativeCryptoFunctions();
    }
}
