/*
 * Turns audio-device added and removed callbacks into Intents with one of two fixed action
 * strings. It hands them to the same onHeadsetIntent entry point that the broadcast receiver uses.
 * The device arrays themselves are not passed on.
 */
package com.lanrodex.sdk;

import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

class AudioDeviceForwarder extends AudioDeviceCallback {
	
	AudioDeviceForwarder (AudioRouteMonitor listener) {
		this.listener = listener;
	}

	@Override
	public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
		Intent intent = new Intent(ACTION_DEVICES_ADDED);
	    listener.onHeadsetIntent(intent);
	}

	@Override
	public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
		Intent intent = new Intent(ACTION_DEVICES_REMOVED);
	    listener.onHeadsetIntent(intent);
	}
	
	 private AudioRouteMonitor listener;
	 private static final String ACTION_DEVICES_ADDED = "VxaDevicesAdded";
     private static final String ACTION_DEVICES_REMOVED = "VxaDevicesRemoved";
}
