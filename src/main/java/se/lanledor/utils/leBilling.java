/*
 * The constructor creates the IabHelper with the app's public key and starts its setup, whose
 * result is only logged. RequestProductInfo fills mInventory, and the price and currency getters
 * read from it, so they answer 0 and "" until an inventory query has succeeded. A purchase
 * launched by PurchaseItem completes only when the activity forwards its result through
 * HandleActivityResult. Dispose releases the helper.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.util.Arrays;

import unnamed.BillingSettings;

/**
 * Google Play in-app billing for the engine: the products' info goes to the engine
 * (SetProductInfo), the engine buys through PurchaseItem, and a paid purchase reaches it as
 * ProcessPurchase before it is consumed. Purchase results arrive with request code 10001.
 */
public class leBilling {
	/**
	 * The activity's onActivityResult must pass results carrying this code to
	 * HandleActivityResult, or the purchase listener is never called.
	 */
	public static final int PURCHASE_REQUEST_CODE = 10001;

	private Activity mActivity;
	private BillingSettings mSettings;
	private IabHelper mHelper;
	private Inventory mInventory = null;

	private IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.w("DEBUG", "Billing inventory: " + result);
				return;
			}
			// Kept before the loop so the price and currency getters can answer for any SKU in the
			// inventory.
			mInventory = inventory;
			for (String sku : mSettings.productIds) {
				SkuDetails details = inventory.getSkuDetails(sku);
				if (details != null) {
					// The last value is the price in hundredths of the currency unit, truncated:
					// 990000 micros gives "99", and 1234567 gives "123".
					NIFCallWrapper.GetIf().SetProductInfo(sku, details.getTitle(), details.getDescription(), details.getPrice(), Long.toString(details.getPriceAmountMicros() / 10000));
				}
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d("DEBUG", "Purchase not made: " + result);
				return;
			}
			// The engine is credited one unit of the SKU before consumption starts, and the
			// consume result is only logged.
			NIFCallWrapper.GetIf().ProcessPurchase(purchase.getSku(), 1);
			mHelper.consumeAsync(purchase, mConsumeListener);
		}
	};

	private IabHelper.OnConsumeFinishedListener mConsumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("DEBUG", "Consumed " + purchase.getSku() + ": " + result);
		}
	};

	public leBilling(Activity activity, BillingSettings settings) {
		mActivity = activity;
		mSettings = settings;
		mHelper = new IabHelper(activity, settings.base64PublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("DEBUG", "Billing setup: " + result);
			}
		});
		// Lets the engine call PurchaseItem. The descriptor "(Ljava/lang/String;)V" is the JNI
		// signature of a method that takes one String and returns void.
		NIFCallWrapper.GetIf().RegisterJavaMethod("leBilling", "PurchaseItem", "(Ljava/lang/String;)V", this, 1, 0);
	}

	/** Asks the store for the products' info; each one found is handed to the engine. */
	public void RequestProductInfo() {
		mHelper.queryInventoryAsync(true, Arrays.asList(mSettings.productIds), mInventoryListener);
	}

	public void PurchaseItem(final String sku) {
		// The engine may call in from its own thread, so the purchase flow is started on the UI
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The last argument is the developer payload, left empty here.
				mHelper.launchPurchaseFlow(mActivity, sku, PURCHASE_REQUEST_CODE, mPurchaseListener, "");
			}
		});
	}

	public int GetPriceMicroForSku(String sku) {
		SkuDetails details = (mInventory == null) ? null : mInventory.getSkuDetails(sku);
		// Returns 0 both before any inventory arrives and for a SKU the inventory doesn't know.
		return (details == null) ? 0 : (int) details.getPriceAmountMicros();
	}

	public String GetCurrencyCodeForSku(String sku) {
		SkuDetails details = (mInventory == null) ? null : mInventory.getSkuDetails(sku);
		return (details == null) ? "" : details.getPriceCurrencyCode();
	}

	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when the helper does not handle the request code, so the caller can treat
		// the result as its own.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void Dispose() {
		mHelper.dispose();
	}
}
