/*
 * Writes debug messages to logcat under one fixed tag, the tag Engine.logged filters on.
 */
package com.evrivel.ue4;

import android.util.Log;

public class GameLogger
{
	private static final String TAG = "UE4";

	public void debug(String message)
	{
		Log.d(TAG, message);
	}
}
