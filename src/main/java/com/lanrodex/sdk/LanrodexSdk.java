/*
 * Loads the native libraries and wires the Java service singletons to the native side. initialize
 * registers the audio route listener, stores the Context in the network and cache services, and
 * configures the task dispatcher. It copies an optional CA bundle asset into the cache folder and
 * then calls JavaServices.Initialize. If a positive memory-report interval comes back, it starts
 * periodic memory logging. Success is remembered, so later calls return true at once. A failed
 * attempt leaves loaded false, so a later call runs the whole sequence again.
 */
package com.lanrodex.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Debug;
import android.util.Log;

import com.lanrodex.sdk.jni.JavaServices;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public final class LanrodexSdk {

    /**
     * Daemon timer, so the memory-logging task never keeps the process alive on its own.
     */
    private static Timer timer = new Timer(true);

    public static boolean initialize(Context context) {
        return initialize(context, null, new String[0]);
    }

    public static boolean initialize(Context context, String caFileName, String[] libsToLoad) {
        if (loaded) {
            return true;
        }

        // The SDK library loads first, then each extra name in order; the first failure stops the
        // rest and returns false.
        try {
            System.loadLibrary("lanrodex-sdk");
            for (String lib : libsToLoad) {
                System.loadLibrary(lib);
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Log2.logError(e);
            return false;
        }

        // These services must hold the Context before JavaServices.Initialize below receives them.
        AudioRouteMonitor.getInstance().registerRouteListener(context);
        NetworkServices.getInstance().setContext(context);
        CacheDirProvider.getInstance().setCacheDir(context);

        final TaskDispatcher.TaskConfig config = new TaskDispatcher.TaskConfig(context, caFileName);
        TaskDispatcher.configure(config);

        // Copy the CA bundle from the assets into the cache folder
        if (caFileName != null) {
            FileOutputStream out = null;
            InputStream is = null;
            try {
                AssetManager am = context.getAssets();
                String cacheDir = context.getCacheDir().getAbsolutePath();
                is = am.open(caFileName);
                // The bundle always lands under the fixed name ca-bundle.crt, whatever the asset
                // is called.
                out = new FileOutputStream(cacheDir + "/ca-bundle.crt");
                IoUtils.copyStream(is, out);
            } catch (IOException e) {
                Log2.logError(e);
                return false;
            } finally {
                // The output is closed before the input; each close logs its own failure instead
                // of throwing.
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(is);
            }
        }
        
        // One-element array passed so the callee can write the memory-report interval back in
        // seconds.
        int[] memUpdateFrequencyPtr = new int[1];
        memUpdateFrequencyPtr[0] = 0;
        JavaServices.Initialize(ThreadServices.getInstance(),
                NativeCryptoFunctions.getInstance(),
                StorageServices.getInstance(),
                NetworkServices.getInstance(),
                CacheDirProvider.getInstance(),
                memUpdateFrequencyPtr);

        // Example: a value of 5 logs nine memory counters of this process every 5000 ms, starting
        // after 1000 ms.
        if (memUpdateFrequencyPtr[0] > 0) {
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    Debug.MemoryInfo memInfos[] = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                    Log.d("java_memory", String.format("%d/%d/%d/%d/%d/%d/%d/%d/%d",
                            memInfos[0].dalvikPrivateDirty, memInfos[0].dalvikPss, memInfos[0].dalvikSharedDirty,
                            memInfos[0].nativePrivateDirty, memInfos[0].nativePss, memInfos[0].nativeSharedDirty,
                            memInfos[0].otherPrivateDirty, memInfos[0].otherPss, memInfos[0].otherSharedDirty));
                }
            }, 1000, memUpdateFrequencyPtr[0]*1000);
        }

        // Set only after every step succeeded, so a failed call can be retried.
        loaded = true;
        return true;
    }

    private static boolean loaded;
}
