/*
 * Stand-in for Google Play in-app billing: the IabHelper of Play's billing sample and the store's
 * billing service behind it. The store's catalogue is stubs/data/billing-products.properties
 * (sku = title|description|price|price in micros|currency code). The store answers every purchase
 * unpaid; a purchase goes through only when a test itself hands handleActivityResult the store's
 * paid answer (RESULT_OK, RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final File CATALOGUE = new File("stubs/data/billing-products.properties");

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private boolean setupDone = false;
    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    /**
     * Ignores the context and key. Play's sample keeps the key to check each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Reports success at once on the caller's thread. Play's sample first binds to the billing
     * service and answers once connected.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** The store's details of the asked skus it sells; nothing is owned, since nothing was paid. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        if (!setupDone) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Setup not done."), null);
            return;
        }
        Properties catalogue = new Properties();
        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(CATALOGUE), "UTF-8");
            catalogue.load(in);
            in.close();
        } catch (IOException e) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.toString()), null);
            return;
        }
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (String sku : skus) {
                String entry = catalogue.getProperty(sku);
                if (entry != null) {
                    String[] f = entry.split("\\|");
                    inventory.addSkuDetails(new SkuDetails(sku, f[0], f[1], f[2], Long.parseLong(f[3]), f[4]));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /** Starts a purchase; the stand-in store answers it unpaid at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        Log.d("IabHelper", "purchase " + sku + ": unpaid");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
    }

    /** The store's answer to a purchase flow: claims only the request code of the last purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        if (data == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Answers at once on the caller's thread without asking the store. Play's sample consumes on a
     * background thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }
}
