package com.lanrodex.sdk.jni;

/**
 * Base class of the network services. The native core implements onPacketReceived, which takes
 * the first length bytes of data received on the socket id.
 */
public abstract class INetwork extends IJniServices {

    public native void onPacketReceived(int id, byte[] data, int length);
}
