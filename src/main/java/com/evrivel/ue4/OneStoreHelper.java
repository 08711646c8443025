/*
 * Connects the game to an in-app billing service through a bound AIDL interface and reports every
 * store result back to native code. The constructor resolves and binds the service, and
 * serviceConnection stores the binder in billingService and flips billingReady when the connection
 * arrives or drops. Each store operation starts its own worker thread that calls billingService
 * with API version 5 and type "inapp", then answers through one of four native callbacks whose
 * first argument is a response code, 0 meaning success. A purchase runs in three steps:
 * beginPurchase launches the purchase activity, onActivityResult checks the developer payload, and
 * directConsumePurchase consumes the item and sends the final report. Restore and
 * existing-purchase queries both page through owned items with gatherOwnedPurchases, and every
 * method that touches billingService depends on onServiceConnected having run first.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.util.Base64;
import com.store.billing.aidl.InAppBillingService;
import com.store.billing.aidl.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StoreBridge with methods that return at once and deliver their outcome later through
 * a native callback. The boolean returns of queryInAppPurchases, beginPurchase, restorePurchases
 * and queryExistingPurchases are always true and only mean that work was started.
 */
public class OneStoreHelper implements StoreBridge
{
	/**
	 * Reported when no code was read from the service, for example when an exception is thrown
	 * before getInt runs or when the product list is empty.
	 */
	private final int defaultResponseCode = -1;
	
	/**
	 * Request codes handed to startActivityForResult; onActivityResult tells sign-in results from
	 * purchase results only by these values, so they must stay distinct from each other and from
	 * any other request code the activity uses.
	 */
	final int signInRequestCode = 1102;
	final int purchaseRequestCode = 1101;


	private GameActivity activity;
	private GameLogger logger;
	private String appName;
	/**
	 * Set and cleared only by serviceConnection; it stays null until the asynchronous bind
	 * completes, so calls made earlier throw inside their worker's try block.
	 */
	private InAppBillingService billingService;
	private boolean billingReady;
	/**
	 * Holds bindService's return value so that onDestroy unbinds only a connection that was
	 * actually bound.
	 */
	private boolean serviceBound;
	/**
	 * Stops a second login activity from being launched while one is open. The worker thread sets
	 * it once a login intent is obtained, and onActivityResult clears it.
	 */
	private boolean signInInProgress;
	
	/**
	 * Binding is asynchronous: the constructor returns before billingService exists, and readiness
	 * is signalled later through serviceConnection and billingReady.
	 */
	public OneStoreHelper(String inAppName, GameActivity inActivity, GameLogger inLogger)
	{
		billingReady = false;
		signInInProgress = false;
		
		this.logger = inLogger;
		logger.debug("[OneStoreHelper] - OneStoreHelper::OneStoreHelper");
		this.activity = inActivity;
		this.appName = inAppName;

		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService"));
		intent.setAction("com.onestore.extern.iap.InAppPurchaseService.ACTION");

	 	// resolveService returns null when no installed app provides the named component, and that
	 	// is the only case in which the service is left unbound.
	 	ResolveInfo resolveInfo = this.activity.getApplicationContext().getPackageManager().resolveService(intent, 0);
		
		if(resolveInfo != null) {
			logger.debug("[OneStoreHelper] - OneStoreHelper::OneStoreHelper - BindService");
			// serviceConnection is a field initializer, so it is already assigned when the
			// constructor body passes it here. BIND_AUTO_CREATE starts the service if it is not
			// already running.
			serviceBound = this.activity.getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			logger.debug("[OneStoreHelper] - OneStoreHelper::OneStoreHelper - OSS Update Required");
			
			// Code 11 is the code getResponseDescription labels as an update of the OSS app being
			// required. The null arrays tell the receiver that no product data came with it.
			nativeQueryComplete(11, null, null, null, null, null);
		}
	}
	
	/**
	 * Requests a login intent from the service and launches it with signInRequestCode, so the
	 * outcome arrives in onActivityResult. A non-zero service response is passed to
	 * nativeQueryComplete with no product arrays.
	 */
	public void signInOneStore()
	{
		if (signInInProgress)
		{
			logger.debug("[OneStoreHelper] - OneStoreHelper::SignInOneStore - Already In SignIn Progress");
			return;
		}
	
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
			  	try{
					Bundle loginBundle = billingService.getLoginIntent(5, activity.getPackageName());
					
					int response = loginBundle.getInt("responseCode");

					if (response == 0)
					{
						// The flag is set only after a successful response, so a failed request
						// leaves later sign-in attempts free to run.
						signInInProgress = true;
						
						Intent loginIntent = loginBundle.getParcelable("loginIntent");
						activity.startActivityForResult(loginIntent, signInRequestCode);
					}
					else
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::SignInOneStore - Failed with: "+ getResponseDescription(response));
						
						nativeQueryComplete(response, null, null, null, null, null);
					}
			  	} catch(Exception e) {
			  		e.printStackTrace();
			  	}
			}
		}).start();
	}
	
	/**
	 * True from onServiceConnected until onServiceDisconnected. The result of the version 5
	 * support check does not change it.
	 */
	@Override
	public boolean isAllowedToMakePurchases()
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::IsAllowedToMakePurchases");
		
		return billingReady;
	}
	
	/**
	 * Splits the requested ids into batches, queries each batch in turn, and gathers the results
	 * into five parallel lists. It then makes a single nativeQueryComplete call, or calls it with
	 * defaultResponseCode when the array is empty.
	 */
	@Override
	public boolean queryInAppPurchases(final String[] productIds)
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases");
		
		// Query for product details
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int numRequested = productIds.length;

				if(numRequested > 0)
				{
					// Build list of skus
					ArrayList<String> skuList = new ArrayList<String>(numRequested);
					for (String skuID : productIds)
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases - Querying "+ skuID);
						skuList.add(skuID);
					}

					// Storing queried items in a tangible way
					ArrayList<String> productIdList = new ArrayList<String>();
					ArrayList<String> productTitleList = new ArrayList<String>();
					ArrayList<String> productPriceList = new ArrayList<String>();
					ArrayList<Float> productPriceRawList = new ArrayList<Float>();
					ArrayList<String> productPriceCurrencyCodeList = new ArrayList<String>();

					// Batch size limit. For example, 45 ids are sent as batches of 20, 20 and 5.
					int maxToQuery = 20;

					while(skuList.size() > 0)
					{
						logger.debug("[OneStoreHelper] - NumSkus: "+ skuList.size());
						
						int numToQuery = Math.min(maxToQuery, skuList.size());

						logger.debug("[OneStoreHelper] - Grabbing from 0 to "+ numToQuery);
						
						// get a sublist then clear it
						List<String> sublist = skuList.subList(0, numToQuery);
						
						ArrayList<String> skus = new ArrayList<String>(sublist);
						ArrayList<ProductDetails> productDetailsList = new ArrayList<ProductDetails>();
						
						int responseCode = queryInAppPurchasesInternal(skus, productDetailsList);
						// A failure in any batch ends the whole query. Products already gathered
						// from earlier batches are dropped, and a single failure callback is sent.
						if (responseCode != 0)
						{
							logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases - Failed with: "+ responseCode);
							nativeQueryComplete(responseCode, null, null, null, null, null);
							
							return;
						}

						// The five lists grow in step, so index i refers to the same product in
						// every array passed to the native side.
						for (ProductDetails product : productDetailsList)
						{
							productIdList.add(product.productId);
							logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases - Parsing details for: " + product.productId);

							productTitleList.add(product.title);
							logger.debug("[OneStoreHelper] - title: " + product.title);

							productPriceList.add(product.price);
							logger.debug("[OneStoreHelper] - price (\u20A9price): " + product.price);

							productPriceRawList.add(product.priceRaw);
							logger.debug("[OneStoreHelper] - priceRaw (atoi(price)): " + product.priceRaw);

							productPriceCurrencyCodeList.add(product.priceCurrencyCode);
							logger.debug("[OneStoreHelper] - priceCurrencyCode (KRW): " + product.priceCurrencyCode);
						}
						
						sublist.clear();
					}

					// convert to the array or array of floats
					float[] productPriceRawArray = new float[productPriceRawList.size()];
					for(int i = 0; i < productPriceRawList.size(); i++)
					{
						productPriceRawArray[i] = productPriceRawList.get(i);
					}

					logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases " + productIdList.size() + " items - Success!");
					
					nativeQueryComplete(
						0,
						productIdList.toArray(new String[productIdList.size()]),
						productTitleList.toArray(new String[productTitleList.size()]),
						productPriceList.toArray(new String[productPriceList.size()]),
						productPriceRawArray,
						productPriceCurrencyCodeList.toArray(new String[productPriceCurrencyCodeList.size()])
					);

					logger.debug("[OneStoreHelper] - nativeQueryComplete done!");
				}
				else
				{
					logger.debug("[OneStoreHelper] - no products given to query");
					nativeQueryComplete(defaultResponseCode, null, null, null, null, null);
				}
			}
		}).start();
	
		return true;
	}

	/**
	 * Sends one batch under the bundle key "productDetailList" and turns each returned JSON string
	 * into a ProductDetails added to the caller's list. It returns the service code, or -1 if an
	 * exception comes before that code is read. If parsing fails after a code of 0 was read, it
	 * still returns 0, and the list keeps the products parsed before the failure.
	 */
	public int queryInAppPurchasesInternal(ArrayList<String> skus, ArrayList<ProductDetails> productDetailsList)
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchasesInternal");

		int responseCode = defaultResponseCode;

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("productDetailList", skus);
		
		try
		{
			Bundle skuDetails = billingService.getProductDetails(
				5,
				this.activity.getPackageName(),
				"inapp", // type
				querySkus
			);

			responseCode = skuDetails.getInt("responseCode");
			logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchases - Response "+responseCode+" Bundle:" + skuDetails.toString());
			
			if (responseCode == 0)
			{
				ArrayList<String> responseList = skuDetails.getStringArrayList("productDetailList");
				
				for (String thisResponse : responseList)
				{
					JSONObject object = new JSONObject(thisResponse);
					
					ProductDetails newProduct = new ProductDetails();

					newProduct.productId = object.getString("productId");
					newProduct.title = object.getString("title");
					// Example: a JSON price of "1200" gives the display price "₩1200" and a
					// priceRaw of 1200.0. A price that is not numeric makes Float.parseFloat
					// throw, and the catch below handles it.
					newProduct.price = "₩"+object.getString("price");
					newProduct.priceRaw = Float.parseFloat(object.getString("price"));
					
					// the currency is always KRW
					newProduct.priceCurrencyCode = "KRW";
					
					productDetailsList.add(newProduct);
				}
			}
		}
		catch (Exception e)
		{
			logger.debug("[OneStoreHelper] - OneStoreHelper::QueryInAppPurchasesInternal - Failed! "+ e.getMessage());
		}
		
		return responseCode;
	}
	
	/**
	 * Asks the service for a purchase intent that carries a developer payload, then launches it
	 * with purchaseRequestCode, so success arrives in onActivityResult. Every failure path here
	 * reports through nativePurchaseComplete with empty token, receipt and signature.
	 */
	@Override
	public boolean beginPurchase(final String productId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Example: the product "gems_100" gives the payload "ue4.gems_100", and
					// verifyPayload rebuilds and compares this same string when the purchase
					// returns.
					String payload = buildPayload(productId);
		
					logger.debug("[OneStoreHelper] - OneStoreHelper::BeginPurchase - v5 IAP purchase:" + productId);
					
					Bundle purchaseBundle = 
					billingService.getPurchaseIntent(
						5, 
						activity.getPackageName(), 
						productId, 
						"",
						"inapp", 
						payload
					);
					
					int response = purchaseBundle.getInt("responseCode");
		
					if (response == 0)
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::BeginPurchase - Starting Intent to buy " + productId);
		
						Intent purchaseIntent = purchaseBundle.getParcelable("purchaseIntent");
						// a null intent may mean there is a non-consumed item
						if (purchaseIntent != null)
						{
							activity.startActivityForResult(purchaseIntent, purchaseRequestCode);
						}
						else
						{
							logger.debug("[OneStoreHelper] - OneStoreHelper::BeginPurchase - purchaseIntent was null, possible non consumed item");

							// send back a responseCode of -1
							nativePurchaseComplete(-1, productId, "", "", "");
						}
					}
					else
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::BeginPurchase - Failed with error: "+ getResponseDescription(response));
						nativePurchaseComplete(response, productId, "", "", "");
					}
				}
				catch (Exception e)
				{
					logger.debug("[OneStoreHelper] - OneStoreHelper::BeginPurchase - Failed! "+ e.getMessage());
					
					// -1 should be passed as the responseCode
					nativePurchaseComplete(-1, productId, "", "", "");
				}
			}
		}).start();
	
		return true;
	}
	
	/**
	 * Gathers every owned inapp purchase, tries to consume each one, and reports all of them in
	 * one nativeRestorePurchasesComplete call. If gathering fails, it reports that code with no
	 * lists.
	 */
	@Override
	public boolean restorePurchases(final String[] productIds, final boolean[] productIsConsumable)
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases");
	
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<String> purchaseData = new ArrayList<String>();
				ArrayList<String> dataSignature = new ArrayList<String>();
				ArrayList<String> ownedSkus  = new ArrayList<String>();
				
				// Collects all purchases that have been recorded for the client
				// This call may take time to do so this is why this function is asynch
				int responseCode = gatherOwnedPurchases(ownedSkus, purchaseData, dataSignature, null);
				if (responseCode != 0)
				{
					nativeRestorePurchasesComplete(responseCode, null, null, null, null);
					logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Failed to collect existing purchases");
				}
				else
				{
					logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - User has previously purchased "+ ownedSkus.size()+" inapp products");
					
					try
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Now consuming any purchases that may have been missed.");
	
						// Consume each item that's been purchased so it may be purchased again
						// right now we send back the receipts as base64 strings
						ArrayList<String> receipts = new ArrayList<String>();
						ArrayList<String> transactionIdentifiers = new ArrayList<String>();
						
						// Each pass adds exactly one receipt and one identifier, whether the
						// consume succeeds, fails or throws. This keeps all four reported arrays
						// the same length as ownedSkus.
						for (int purchaseIndex = 0; purchaseIndex < ownedSkus.size(); ++purchaseIndex)
						{
							String dataString = purchaseData.get(purchaseIndex);
							String signatureString = dataSignature.get(purchaseIndex);
							
							try
							{
								// Constructing a Purchase parses the purchase JSON, so malformed
								// data throws here and is caught by the per-purchase catch below.
								Purchase thisPurchase = new Purchase("inapp", dataString, signatureString);

								transactionIdentifiers.add(thisPurchase.getToken());
	
								logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Attempting to consume " + thisPurchase.getProductId());
								int consumeResponse = billingService.consumePurchase(5, activity.getPackageName(), thisPurchase.getToken()).getInt("responseCode");
	
								if (consumeResponse == 0)
								{
									logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Purchase restored for "+ thisPurchase.getProductId());
	
									// The receipt is the raw purchase JSON encoded as Base64,
									// using the bytes of the platform default charset.
									receipts.add(Base64.encode(thisPurchase.getPurchaseData().getBytes()));
								}
								else
								{
									logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - consumePurchase failed for "+ thisPurchase.getProductId()+ " with error "+ consumeResponse);
	
									receipts.add("");
	
									// the last failed consume decides the reported result
									responseCode = consumeResponse;
								}
							}
							catch (Exception e)
							{
								logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Failed! " + e.getMessage());
								
								// A token that was added before the failure stays this purchase's identifier
								if (transactionIdentifiers.size() == purchaseIndex)
								{
									transactionIdentifiers.add("");
								}
								receipts.add("");
							}
						}
	
						logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - Success!");
						nativeRestorePurchasesComplete(
							responseCode,
							ownedSkus.toArray(new String[ownedSkus.size()]),
							transactionIdentifiers.toArray(new String[transactionIdentifiers.size()]),
							receipts.toArray(new String[receipts.size()]),
							dataSignature.toArray(new String[dataSignature.size()])
						);
					}
					catch (Exception e)
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::RestorePurchases - consumePurchase failed. " + e.getMessage());
						
						nativeRestorePurchasesComplete(-1, null, null, null, null);
					}
				}
			}
		}).start();
	
		return true;
	}
	
	/**
	 * Works like restorePurchases but does not consume anything. It reports each owned purchase's
	 * token and Base64 receipt as they stand.
	 */
	@Override
	public boolean queryExistingPurchases()
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::QueryExistingPurchases");
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<String> purchaseData = new ArrayList<String>();
				ArrayList<String> dataSignature = new ArrayList<String>();
				ArrayList<String> ownedSkus  = new ArrayList<String>();
				
				int responseCode = gatherOwnedPurchases(ownedSkus, purchaseData, dataSignature, null);
				if (responseCode == 0)
				{
					logger.debug("[OneStoreHelper] - OneStoreHelper::QueryExistingPurchases - User has previously purchased "+ ownedSkus.size()+" inapp products");
					
					ArrayList<String> receipts = new ArrayList<String>();
					ArrayList<String> transactionIdentifiers = new ArrayList<String>();

					for (int purchaseIndex = 0; purchaseIndex < ownedSkus.size(); ++purchaseIndex)
					{
						String dataString = purchaseData.get(purchaseIndex);
						String signatureString = dataSignature.get(purchaseIndex);
						
						// Only a JSONException is handled for each entry. A purchase that fails to
						// parse gets empty strings at its index, which keeps the arrays aligned,
						// and the overall code stays 0.
						try
						{
							Purchase thisPurchase = new Purchase("inapp", dataString, signatureString);

							transactionIdentifiers.add(thisPurchase.getToken());
	
							receipts.add(Base64.encode(thisPurchase.getPurchaseData().getBytes()));
						}
						catch (JSONException e)
						{
							logger.debug("[OneStoreHelper] - OneStoreHelper::QueryExistingPurchases - Failed to parse receipt! "+e.getMessage());
							
							transactionIdentifiers.add("");
							receipts.add("");
						}
					}
					
					logger.debug("[OneStoreHelper] - OneStoreHelper::QueryExistingPurchases - Success!");
					nativeQueryExistingPurchasesComplete(
						responseCode,
						ownedSkus.toArray(new String[ownedSkus.size()]),
						transactionIdentifiers.toArray(new String[transactionIdentifiers.size()]),
						receipts.toArray(new String[receipts.size()]),
						dataSignature.toArray(new String[dataSignature.size()])
					);
				}
				else
				{
					logger.debug("[OneStoreHelper] - OneStoreHelper::QueryExistingPurchases - Failed to collect existing purchases"+getResponseDescription(responseCode));
					nativeQueryExistingPurchasesComplete(responseCode, null, null, null, null);
				}
			}
		}).start();
	
		return true;
	}
	
	/**
	 * Lets UE4 know about a purchase that has completed or failed, and returns the result.
	 */
	public native void nativePurchaseComplete(
		/** The result code for the purchase */
		int responseCode,
		/** Product identifier */
		String productIdentifier,
		/** Token */
		String token,
		/** Base 64 encoded product receipt */
		String encodedReceipt,
		/** Data signature */
		String dataSignature
	);

	/**
	 * Lets UE4 know about the result of the product query operation
	 * @param responseCode		- the result code for the query
	 * @param productIdList	- list of product identifiers, these are the original strings passed in
	 * @param productTitleList	- list of the titles of the products queried
	 * @param productPriceList	- list of formatted prices of the products to be displayed to the user
	 * @param productPriceValueList	- list of the float prices of the products
	 * @param currencyCodeList	- list of currency code for unreal to format based on locale
	 */
	public native void nativeQueryComplete(
		/** The result code for the query */
		int responseCode,
		/** Product identifier list, which is the product id used to query */
		String[] productIdList,
		/** Product title list */
		String[] productTitleList,
		/** Formatted prices in the receivers local currency */
		String[] productPriceList,
		/** Float prices */
		float[] productPriceValueList,
		/** ISO 4217 currency code for price */
		String[] productCurrencyCodeList
	);
	
	/**
	 * Lets UE4 know about the result of restoring purchases.
	 */
	public native void nativeRestorePurchasesComplete(
		/** The result code for the restore */
		int responseCode,
		/** Product identifier list */
		String[] productIdList,
		/** Purchase token list */
		String[] transactionIdList,
		/** An array for the base 64 product receipts */
		String[] encodedReceiptList,
		/** Data Signature */
		String[] dataSignatureList
	);
	
	/**
	 * Lets UE4 know about the purchases the user already owns.
	 */
	public native void nativeQueryExistingPurchasesComplete(
		/** The result code for the query */
		int responseCode,
		/** Product identifier list */
		String[] productIdList,
		/** Purchase token list */
		String[] transactionIdList,
		/** An array for the base 64 product receipts */
		String[] encodedReceiptList,
		/** Data Signature */
		String[] dataSignatureList
	);

	/**
	 * The argument is sent to the service as the purchase token. The result is only logged, and no
	 * native callback is made either way.
	 */
	@Override
	public void consumePurchase(final String receipt)
	{
		logger.debug("[OneStoreHelper] - Beginning ConsumePurchase(String): "+ receipt);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					logger.debug("[OneStoreHelper] - Consuming token: " + receipt);
			
					int responseCode = billingService.consumePurchase(5, activity.getPackageName(), receipt).getInt("responseCode");
					if (responseCode == 0)
					{
						logger.debug("[OneStoreHelper] - ConsumePurchase(String) success");
					}
					else
					{
						logger.debug("[OneStoreHelper] - ConsumePurchase(String) failed with error " + getResponseDescription(responseCode));
					}
				}
				catch (Exception e)
				{
					logger.debug("[OneStoreHelper] - ConsumePurchase(String) failed. "+e.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Consumes a purchase directly and reports the result to UE4.
	 */
	public void directConsumePurchase(Purchase theRequest)
	{
		logger.debug("[OneStoreHelper] - Beginning DirectConsumePurchase: "+ theRequest.getToken());
		
		// The values are read on the calling thread so the worker needs only these final copies
		// and not the Purchase object.
		final String token = theRequest.getToken();
		final String purchaseData = theRequest.getPurchaseData();
		final String productId = theRequest.getProductId();
		final String signature = theRequest.getSignature();
		// Uses the same Base64-of-JSON receipt format as restorePurchases and
		// queryExistingPurchases.
		final String encodedReceipt = Base64.encode(purchaseData.getBytes());
		
		// consume the purchase token
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					int responseCode = billingService.consumePurchase(5, activity.getPackageName(), token).getInt("responseCode");
					
					if (responseCode == 0)
					{
						logger.debug("[OneStoreHelper] - DirectConsumePurchase success");
					}
					else
					{
						logger.debug("[OneStoreHelper] - DirectConsumePurchase failed with error " + getResponseDescription(responseCode));
					}
					
					// The receipt data is reported even when the consume fails, with the service
					// code telling the native side the outcome.
					nativePurchaseComplete(responseCode, productId, token, encodedReceipt, signature);
				}
				catch (Exception e)
				{
					logger.debug("[OneStoreHelper] - DirectConsumePurchase failed. "+e.getMessage());
					
					nativePurchaseComplete(-1, productId, token, encodedReceipt, signature);
				}
			}
		}).start();
	}
	
	/**
	 * Unbinds from the billing service.
	 */
	@Override
	public void onDestroy()
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::onDestroy");
		
		if (serviceBound)
		{
			activity.getApplicationContext().unbindService(serviceConnection);
		}
	}
	
	/**
	 * Should be called from the activity's onActivityResult
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult");
		
		boolean processed = false;

		if (requestCode == signInRequestCode)
		{
			if (data == null)
			{
				logger.debug("Null data in signin activity result.");
				
				signInInProgress = false;
				nativeQueryComplete(-1, null, null, null, null, null);
				
				processed = true;
			}
			else
			{
				// A missing responseCode extra defaults to -1, so a result without one counts as a
				// failed sign-in.
				int info = data.getIntExtra("responseCode", -1);
				// A successful sign-in only clears the flag and sends no native callback.
				if( resultCode == Activity.RESULT_OK && info == 0 ) {
					signInInProgress = false;
				} else {
					logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Failed with: "+ getResponseDescription(info));
					
					signInInProgress = false;
					nativeQueryComplete(-1, null, null, null, null, null);
				}
			}

		}
		else if (requestCode == purchaseRequestCode)
		{
			processed = true;
	
			if (data == null)
			{
				logger.debug("Null data in purchase activity result.");
				
				nativePurchaseComplete(-1, "", "", "", "");
				
				return processed;
			}
			
			// Pull the response code out of the data
			int responseCode = data.getIntExtra("responseCode", 0);
			
			if (resultCode == Activity.RESULT_OK)
			{
				String purchaseData = data.getStringExtra("purchaseData");
				String dataSignature = data.getStringExtra("purchaseSignature");
	
				logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Processing purchase result. Response Code: "+ getResponseDescription(responseCode));
				
				if (responseCode == 0)
				{
					logger.debug("Purchase data: " + purchaseData);
					logger.debug("Data signature: " + dataSignature);
					logger.debug("Extras: " + data.getExtras());
					
					if(purchaseData == null || dataSignature == null)
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Either purchaseData or dataSignature is null");
						nativePurchaseComplete(-1, "", "", "", "");
						
						return processed;
					}
					
					try
					{
						// Request succeeded so lets see make sure we can verify the payload
						Purchase thisPurchase = new Purchase("inapp", purchaseData, dataSignature);
						final String productId = thisPurchase.getProductId();
						final String payload = thisPurchase.getDeveloperPayload();

						// A mismatched payload is reported as -1, and the purchase is not
						// consumed.
						if (verifyPayload(payload, productId))
						{
							// directConsumePurchase sends the final nativePurchaseComplete from
							// its own thread, so this branch makes no callback itself.
							directConsumePurchase(thisPurchase);
						}
						else
						{
							logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Failed for verify developer payload for "+ productId);
							
							nativePurchaseComplete(-1, productId, "", "", "");
						}
					}
					catch (JSONException e)
					{
						logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Failed for purchase request! "+ e.getMessage());
						
						nativePurchaseComplete(-1, "", "", "", "");
					}
				}
				else
				{
					logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Failed for purchase request!. " + getResponseDescription(responseCode));
					
					nativePurchaseComplete(responseCode, "", "", "", "");
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Purchase canceled." + getResponseDescription(responseCode));
				
				// A cancel is reported as 1, the code getResponseDescription labels as the user
				// pressing back or cancelling a dialog.
				nativePurchaseComplete(1, "", "", "", "");
			}
			else
			{
				logger.debug("[OneStoreHelper] - OneStoreHelper::onActivityResult - Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDescription(responseCode));
				
				nativePurchaseComplete(-1, "", "", "", "");
			}
		}
		
		return processed;
	}
	
	/**
	 * We construct our developer payload internally so it should just consist of:
	 *		"ue4." <product-identifier>
	 */
	private String buildPayload(String theDeveloperPayload)
	{
		return "ue4." + theDeveloperPayload;
	}
	
	/**
	 * theExistingPayload must be non-null, because equals is called on it. The check passes only
	 * when the payload is exactly "ue4." followed by the product id.
	 */
	private boolean verifyPayload(String theExistingPayload, String theProductId)
	{
		String genPayload = buildPayload(theProductId);
		logger.debug("[OneStoreHelper] - OneStoreHelper::VerifyPayload, ExistingPayload: "+ theExistingPayload);
		logger.debug("[OneStoreHelper] - OneStoreHelper::VerifyPayload, GeneratedPayload: "+ genPayload);
		
		return theExistingPayload.equals(genPayload);
	}

	/**
	 * Requests one page of owned purchases, appends it to the three caller lists at matching
	 * indices, and follows continuationKey recursively until the service returns none. Example: a
	 * first page of 3 items with a key and a second page of 2 without one leaves 5 entries and
	 * returns 0. It returns the code of the last page reached, and on failure the entries from
	 * earlier pages stay in the lists.
	 */
	private int gatherOwnedPurchases(ArrayList<String> ownedSkus, ArrayList<String> purchaseData, ArrayList<String> dataSignature, String continuationToken)
	{
		int responseCode = defaultResponseCode;
		
		String packageName = activity.getPackageName();
		Bundle ownedItemsBundle;
		
		try
		{
			ownedItemsBundle = billingService.getPurchases(5, packageName, "inapp", continuationToken);
			responseCode = ownedItemsBundle.getInt("responseCode");
			
			logger.debug("[OneStoreHelper] - OneStoreHelper::GatherOwnedPurchaseData - getPurchases result. Response Code: " + getResponseDescription(responseCode));
			if (responseCode == 0)
			{
				ArrayList<String> ownedSkusThisRequest = ownedItemsBundle.getStringArrayList("productIdList");
				
				// the data contains the json dump of the data
				ArrayList<String> purchaseDataThisRequest = ownedItemsBundle.getStringArrayList("purchaseDetailList");
				ArrayList<String> dataSignatureThisRequest = ownedItemsBundle.getStringArrayList("purchaseSignatureList");
				String newContinuationToken = ownedItemsBundle.getString("continuationKey");

				// The loop runs over the size of the purchase-data list and assumes that the id
				// and signature lists have the same length.
				for (int purchaseIndex = 0; purchaseIndex < purchaseDataThisRequest.size(); ++purchaseIndex)
				{
					ownedSkus.add(ownedSkusThisRequest.get(purchaseIndex));
					purchaseData.add(purchaseDataThisRequest.get(purchaseIndex));
					dataSignature.add(dataSignatureThisRequest.get(purchaseIndex));
				}
				
				if (newContinuationToken != null)
				{
					return gatherOwnedPurchases(ownedSkus, purchaseData, dataSignature, newContinuationToken);
				}
			}
		}
		catch (Exception e)
		{
			logger.debug("[OneStoreHelper] - OneStoreHelper::GatherOwnedPurchaseData - Failed for purchase request!. "+ e.getMessage());
		}

		return responseCode;
	}
	
	/**
	 * Turns service codes 0 through 12 into text for log messages only. Any other value, including
	 * -1, gives the unknown-code text.
	 */
	private String getResponseDescription(int responseCode)
	{
		switch (responseCode)
		{
			case 0: return "Success";
			case 1: return "User pressed back or canceled a dialog";
			case 2: return "Network connection is down";
			case 3: return "Billing API version is not supported for the type requested";
			case 4: return "Requested product is not available for purchase";
			case 5: return "Invalid arguments provided to the API."
				+ " This error can also indicate that the application"
				+ " was not correctly signed or properly set up for In-app Billing in OneStore,"
				+ " or does not have the necessary permissions in its manifest";
			case 6: return "Fatal error during the API action";
			case 7: return "Failure to purchase since item is already owned";
			case 8: return "Failure to consume since item is not owned";
			case 9: return "Failure";
			case 10: return "ONE store login is required for purchase";
			case 11: return "The update of the OSS app is required";
			case 12: return "The payment is requested in an abnormal app";
		}
		
		return "Unknown Server Response Code";
	}
	
	/**
	 * Simple data structure for holding product details.
	 */
	private class ProductDetails
	{
		public String productId;
		public String title;
		public String price;
		public Float priceRaw;
		public String priceCurrencyCode;
	}

	public interface OneStoreCallbacks
	{

	}

	/**
	 * Its callbacks arrive on the main thread, while the workers read billingService and
	 * billingReady from their own threads.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			logger.debug("[OneStoreHelper] - ServiceConnection::onServiceDisconnected");
			
			// After a disconnect, later calls dereference a null billingService and fail into
			// their catch blocks until the service connects again.
			billingService = null;
			billingReady = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			logger.debug("[OneStoreHelper] - ServiceConnection::onServiceConnected");
			
			billingService = InAppBillingService.Stub.asInterface(service);
			// billingReady becomes true before the version 5 check below finishes, and that check
			// only logs its result.
			billingReady = true;

			// A check to verify whether v5 is actually supported:
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						logger.debug("Checking for in-app billing 5 support.");
						int response = billingService.isBillingSupported(5, activity.getPackageName());
						if (response != 0)
						{
							logger.debug("In-app billing version 5 NOT supported for " + activity.getPackageName() + " error " + response);
						}
						else
						{
							logger.debug("In-app billing version 5 supported for " + activity.getPackageName());
						}
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	};
}
