package com.evrivel.ue4;

import android.content.Intent;

/**
 * The in-app store as the game sees it. OneStoreHelper implements it for the ONE store.
 */
public interface StoreBridge
{
	public boolean isAllowedToMakePurchases();
	public boolean queryInAppPurchases(String[] productIds);
	public boolean beginPurchase(String productId);
	public boolean restorePurchases(String[] productIds, boolean[] productIsConsumable);
	public boolean queryExistingPurchases();
	public void consumePurchase(String receipt);
	public void onDestroy();
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
