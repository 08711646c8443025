/*
 * Lazily created single instance, using the holder-class idiom, that keeps the app cache
 * directory. The field stays null until setCacheDir is called with a Context.
 */
package com.lanrodex.sdk;

import android.content.Context;

import com.lanrodex.sdk.jni.IJniServices;

import java.io.File;

final class CacheDirProvider extends IJniServices {

    private File cacheDir;

    public void setCacheDir(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static CacheDirProvider getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static CacheDirProvider instance = new CacheDirProvider();
    }
}
