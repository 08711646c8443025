package com.lanrodex.sdk;

import android.util.Log;

class Log2 {

    private Log2() {
    }

    /**
     * Uses the first stack frame whose class is not Log2. Falls back to "Lanrodex" only if every
     * frame belongs to Log2.
     */
    private static String callerTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(Log2.class.getName())) {
                return element.getClassName();
            }
        }
        return "Lanrodex";
    }

    public static void logError(Throwable e) {
        if (!quiet) {
            e.printStackTrace();
            Log.e(callerTag(), Log.getStackTraceString(e));
        }
    }

    public static void logMessage(String message) {
        if (!quiet) {
            System.err.println(message);
            Log.e(callerTag(), message);
        }
    }

    /**
     * When true, both stderr and logcat output are suppressed.
     */
    private static boolean quiet = false;
}
