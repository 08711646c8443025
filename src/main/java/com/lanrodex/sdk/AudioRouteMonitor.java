package com.lanrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Singleton that follows headset plugs and audio device changes and routes the audio: to the
 * headset when one is connected, to the speakerphone otherwise.
 */
final class AudioRouteMonitor {

    private AudioManager audioManager;
    /**
     * Null until the first route is worked out, so that one is always applied.
     */
    private Boolean headsetConnected;

    public void registerRouteListener(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        context.registerReceiver(new BroadcastForwarder(this), new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        audioManager.registerAudioDeviceCallback(new AudioDeviceForwarder(this), null);
    }

    /**
     * The plug broadcast says in its "state" extra whether a wired headset is in. The forwarder's
     * device actions carry nothing, so the output devices are asked.
     */
    public void onHeadsetIntent(Intent intent) {
        boolean connected = false;
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            connected = intent.getIntExtra("state", 0) == 1;
        } else {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = device.getType();
                connected |= type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            }
        }
        if (headsetConnected == null || headsetConnected != connected) {
            headsetConnected = connected;
            audioManager.setSpeakerphoneOn(!connected);
            Log2.logMessage("audio route: " + (connected ? "headset" : "speakerphone"));
        }
    }

    public static AudioRouteMonitor getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static AudioRouteMonitor instance = new AudioRouteMonitor();
    }
}
