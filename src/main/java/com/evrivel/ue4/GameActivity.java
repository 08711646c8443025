/*
 * Creates, in onCreate, the helpers that native engine code reaches through the public fields: one
 * logger shared by all of them, the Facebook helper, the rewarded-ad helper with its ad unit id,
 * and the store bridge with the store app name. Both ids come from the manifest meta-data. It then
 * initializes LanrodexSdk with the application context. An activity result reaches the Facebook
 * helper only when the store bridge returns false for it, and onDestroy releases both helpers
 * before the superclass call.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrodex.sdk.LanrodexSdk;

/**
 * The game's activity. It makes the helpers that the engine's native code calls and keeps them
 * in fields for the engine's side.
 */
public class GameActivity extends Activity
{
	public GameLogger logger;
	public FacebookHelper facebookHelper;
	public MobileAdsHelper mobileAdsHelper;
	public StoreBridge storeBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = new GameLogger();

		Bundle metaData;
		try
		{
			// GET_META_DATA is what makes ApplicationInfo carry the manifest meta-data bundle that
			// both settings below are read from.
			metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}

		facebookHelper = new FacebookHelper(this, logger);
		facebookHelper.configure();

		mobileAdsHelper = new MobileAdsHelper(this, logger, metaData.getString("com.evrivel.ue4.RewardedAdUnitId"));
		mobileAdsHelper.initAdMob();
		mobileAdsHelper.initAudienceNetwork();

		storeBridge = new OneStoreHelper(metaData.getString("com.evrivel.ue4.StoreAppName"), this, logger);

		LanrodexSdk.initialize(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (!storeBridge.onActivityResult(requestCode, resultCode, data))
		{
			facebookHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		facebookHelper.onDestroy();
		storeBridge.onDestroy();
		super.onDestroy();
	}
}
