package com.lanrodex.sdk.jni;

/**
 * Base class of the Java services handed to the native core.
 */
public abstract class IJniServices {
}
