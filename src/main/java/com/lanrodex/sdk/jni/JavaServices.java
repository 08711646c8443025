package com.lanrodex.sdk.jni;

/**
 * Hands the Java services to the native core, which may write a memory report interval in
 * seconds into memUpdateFrequency[0].
 */
public final class JavaServices {

    private JavaServices() {
    }

    public static native void Initialize(IJniServices threadServices, IJniServices cryptoFunctions,
            IJniServices storageServices, INetwork networkServices, IJniServices cacheDirProvider,
            int[] memUpdateFrequency);
}
