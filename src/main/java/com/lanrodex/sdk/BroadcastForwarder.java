/*
 * Passes each received broadcast Intent unchanged to the monitor's onHeadsetIntent, the entry
 * point the audio-device callback also feeds.
 */
package com.lanrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BroadcastForwarder extends BroadcastReceiver {

	public BroadcastForwarder(AudioRouteMonitor listener) {
		this.listener = listener;
	}
	
	public void onReceive(Context context, Intent intent) {
		listener.onHeadsetIntent(intent);
	}
	
	private AudioRouteMonitor listener;
}
