// Stand-in for the Google Mobile Ads SDK's entry point, which is not served here and whose ad
// service is not rebuilt: it starts one in-process adapter and reports it ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    public static final String ADAPTER = "com.google.android.gms.ads.MobileAds";

    /**
     * Reports on the main thread; the latency is the time from this call to the report.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdapterStatus status = new AdapterStatus("Ready", (int) (SystemClock.uptimeMillis() - start));
                listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(ADAPTER, status)));
            }
        });
    }
}
