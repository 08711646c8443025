// Stand-in for the ONE store app's in-app billing service, bound under the component
// com.skt.skaf.OA00018282 / com.onestore.extern.iap.InAppPurchaseService. Billing is not rebuilt:
// this keeps a catalogue and the owned purchases in memory. Nothing is owned until a test's own
// call completes a purchase on the purchase screen.
package com.onestore.extern.iap;

import android.content.Intent;
import android.os.Bundle;

import com.store.billing.aidl.InAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseService extends InAppBillingService.Stub {

    public static final String STORE_PACKAGE = "com.skt.skaf.OA00018282";
    public static final String ACTION_LOGIN = "com.onestore.extern.iap.LOGIN";
    public static final String ACTION_PURCHASE = "com.onestore.extern.iap.PURCHASE";
    public static final int PAGE_SIZE = 10;

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Owned purchases by token: product id, purchase data and signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private final KeyPair keys;

    /**
     * Each instance makes its own RSA key pair, so its signatures do not verify against the
     * licence key that the real store gives an app.
     */
    public InAppPurchaseService() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    public synchronized void addProduct(String productId, String title, String price) throws JSONException {
        catalogue.put(productId, new JSONObject().put("productId", productId).put("title", title)
                .put("price", price).toString());
    }

    /**
     * The person on the purchase screen pays: the purchase is signed, recorded as owned, and the
     * screen's result data is handed back.
     */
    public synchronized Intent completePurchase(Intent purchaseIntent) throws JSONException, GeneralSecurityException {
        String productId = purchaseIntent.getStringExtra("productId");
        String token = UUID.randomUUID().toString();
        // The purchase data holds only these three fields; the real store's purchase data also
        // carries others, such as the order id and the purchase time.
        String data = new JSONObject().put("productId", productId).put("purchaseId", token)
                .put("developerPayload", purchaseIntent.getStringExtra("developerPayload")).toString();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        owned.put(token, new String[] {productId, data, signature});
        return new Intent().putExtra("responseCode", RESULT_OK).putExtra("purchaseData", data)
                .putExtra("purchaseSignature", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName) {
        return apiVersion == 5 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getLoginIntent(int apiVersion, String packageName) {
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("loginIntent", new Intent(ACTION_LOGIN).setPackage(STORE_PACKAGE));
        return bundle;
    }

    @Override
    public synchronized Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle products) {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : products.getStringArrayList("productDetailList")) {
            if (!catalogue.containsKey(productId)) {
                return response(RESULT_ITEM_UNAVAILABLE);
            }
            details.add(catalogue.get(productId));
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("productDetailList", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchaseIntent(int apiVersion, String packageName, String productId,
            String productName, String productType, String developerPayload) {
        if (!catalogue.containsKey(productId)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(productId)) {
                return response(RESULT_ITEM_ALREADY_OWNED);
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("purchaseIntent", new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE)
                .putExtra("productId", productId).putExtra("developerPayload", developerPayload));
        return bundle;
    }

    /**
     * Lists PAGE_SIZE purchases a page; the continuation key is where the next page starts.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
        ArrayList<String[]> all = new ArrayList<String[]>(owned.values());
        // The key here is a decimal offset into the owned purchases, in the order they were
        // completed: with 25 owned, the pages cover 0–9, 10–19 and 20–24 and return the keys "10",
        // "20" and null. The real store's key is opaque to callers. productType is ignored, so
        // purchases of every type come back, where the store lists only the type asked for.
        int start = continuationKey == null ? 0 : Integer.parseInt(continuationKey);
        int end = Math.min(start + PAGE_SIZE, all.size());
        ArrayList<String> productIds = new ArrayList<String>();
        ArrayList<String> purchases = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : all.subList(start, end)) {
            productIds.add(purchase[0]);
            purchases.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("productIdList", productIds);
        bundle.putStringArrayList("purchaseDetailList", purchases);
        bundle.putStringArrayList("purchaseSignatureList", signatures);
        bundle.putString("continuationKey", end < all.size() ? String.valueOf(end) : null);
        return bundle;
    }

    @Override
    public synchronized Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) {
        return response(owned.remove(purchaseId) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED);
    }

    private static Bundle response(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", responseCode);
        return bundle;
    }
}
