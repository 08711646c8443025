package com.lanrodex.sdk;

import android.util.Log;

class Log2 {

    private Log2() {
    }

    /**
     * Uses the first stack frame after Log2's own, the caller's; the frames before them are the
     * stack walk's. Falls back to "Lanrodex" when no frame follows Log2's.
     */
    private static String callerTag() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean inLog2 = false;
        for (StackTraceElement element : stack) {
            if (element.getClassName().equals(Log2.class.getName())) {
                inLog2 = true;
            } else if (inLog2) {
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
