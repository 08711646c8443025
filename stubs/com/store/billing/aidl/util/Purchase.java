// Stand-in for the ONE store billing library's purchase, which is not served here: it parses the
// purchase JSON that the store hands back.
package com.store.billing.aidl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String purchaseData;
    private final String signature;
    private final String productId;
    private final String token;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.purchaseData = jsonPurchaseInfo;
        this.signature = signature;
        this.productId = json.optString("productId");
        this.token = json.optString("purchaseId");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
