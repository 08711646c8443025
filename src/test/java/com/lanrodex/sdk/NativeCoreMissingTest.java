package com.lanrodex.sdk;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Runs without Robolectric, so System.loadLibrary looks for the native core for real and finds
 * none.
 */
public class NativeCoreMissingTest {

    @Test
    public void initializeReportsAMissingNativeCore() throws Exception {
        // Outside Robolectric, android.util.Log has no native side to log to.
        Field quiet = Log2.class.getDeclaredField("quiet");
        quiet.setAccessible(true);
        quiet.set(null, true);

        assertFalse(LanrodexSdk.initialize(null, null, new String[0]));
    }
}
