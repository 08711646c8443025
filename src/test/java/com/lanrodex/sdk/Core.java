/*
 * Robolectric shadows stand in for the SDK's native Initialize, its packet callback and
 * ActivityManager. The first two append one line to the shared calls list, which the tests read
 * back. Initialize also writes memoryReportSeconds into the caller's one-element array. The memory
 * shadow returns fixed figures, so logged memory is predictable.
 */
package com.lanrodex.sdk;

import android.app.ActivityManager;
import android.os.Debug;

import com.lanrodex.sdk.jni.IJniServices;
import com.lanrodex.sdk.jni.INetwork;
import com.lanrodex.sdk.jni.JavaServices;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Plays the SDK's native core and the device: shadows that record what the core is handed and
 * given, and that give the process's memory info.
 */
public class Core {

    /**
     * Packets may be recorded while a test reads, so a copy-on-write list is used; the test's
     * setUp clears it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    /** What the core writes into the memory report interval's slot. */
    static int memoryReportSeconds;

    @Implements(JavaServices.class)
    public static class Services {

        @Implementation
        protected static void Initialize(IJniServices threadServices, IJniServices cryptoFunctions,
                IJniServices storageServices, INetwork networkServices, IJniServices cacheDirProvider,
                int[] memUpdateFrequency) {
            StringBuilder call = new StringBuilder("Initialize");
            for (Object service : Arrays.asList(threadServices, cryptoFunctions, storageServices, networkServices, cacheDirProvider)) {
                // Records each service's runtime class name, so a test can see which
                // implementation filled each slot.
                call.append(" ").append(service.getClass().getSimpleName());
            }
            calls.add(call.toString());
            memUpdateFrequency[0] = memoryReportSeconds;
        }
    }

    @Implements(INetwork.class)
    public static class Network {

        @Implementation
        protected void onPacketReceived(int id, byte[] data, int length) {
            // A negative length is clamped to 0 and gives an empty payload, such as "packet 1 ",
            // which the test expects after the peer closes.
            calls.add("packet " + id + " " + new String(data, 0, Math.max(length, 0)));
        }
    }

    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Any pids give this one entry. The test expects the log "0/1/0/0/2/0/0/3/0", where 1,
            // 2 and 3 sit in the second, fifth and eighth fields.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 1;
            info.nativePss = 2;
            info.otherPss = 3;
            return new Debug.MemoryInfo[] {info};
        }
    }
}
