/*
 * Stand-in for Play's billing sample Purchase: the product its purchase data (JSON) names.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() { return sku; }
}
