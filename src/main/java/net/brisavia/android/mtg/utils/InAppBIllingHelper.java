/*
 * Keeps in-app purchase state and prices in the default SharedPreferences, keyed by product code,
 * and talks to the billing service using API version 3. updatePrices fills the "price.iab.<code>"
 * entries that getItemPrice reads. openInAppBillingForItem stores a random payload under
 * "iab.payload.<code>" and launches the purchase flow. processIabResponse takes that flow's
 * result, checks the payload and then writes "purchases.<code>". getPurchasedItems refreshes the
 * same flags from the store, and isItemPurchased reads them.
 */
package net.brisavia.android.mtg.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.UUID;

import net.brisavia.android.mtg.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBIllingHelper {
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String INAPP = "inapp";

	/**
	 * A fresh UUID for each purchase attempt, so that a stored payload matches only the response
	 * to that attempt.
	 */
	private static String generateRandomString() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns the empty string until updatePrices has stored a price for this code.
	 */
	public static String getItemPrice(String iabCode, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("price.iab." + iabCode, "");
	}

	public static void getPurchasedItems(Context context, IInAppBillingService mService) {
		try {
			Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), INAPP, null);

			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response == 0) {
				ArrayList<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				// Only ever sets flags to true, so an item that is already marked but absent from
				// this list keeps its stored value.
				for (int i = 0; i < purchases.size(); i++ ) {
					markPurchased(purchases.get(i), true, context);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null item list, is only printed and leaves the stored flags
			// as they were.
			e.printStackTrace();
		}
	}

	public static boolean isItemPurchased(String iabCode, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("purchases." + iabCode, false);
	}

	private static void markPurchased(String sku, boolean purchased, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("purchases." + sku, purchased);
		editor.commit();
	}

	public static void openInAppBillingForItem(String iabCode, IInAppBillingService mService, Activity act) {
		try {
			String developerPayload = generateRandomString();

			// save item and payload for verifying the response
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
			Editor editor = preferences.edit();
			// Committed before the buy intent is requested, so that processIabResponse can find
			// the payload under this code when the result arrives.
			editor.putString("iab.payload." + iabCode, developerPayload);
			editor.commit();

			Bundle buyIntentBundle = mService.getBuyIntent(3, act.getPackageName(), iabCode, INAPP, developerPayload);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			Intent i = new Intent();
			i.setPackage("com.android.vending");

			// The purchase result comes back to the activity's onActivityResult with request code
			// 6.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), 6, i, 0, 0, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SendIntentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Other failures, such as a null bundle or a missing BUY_INTENT, show the no-IAP error
			// toast instead of only being printed.
			Toast.makeText(act, R.string.error_no_iap, Toast.LENGTH_LONG).show();
		}
	}

	public static void processIabResponse(Bundle intentExtras, int resultCode, Context context) {
		if (resultCode == Activity.RESULT_OK) {
			// A missing response code defaults to 0 and is treated as success.
			int response = intentExtras.getInt(RESPONSE_CODE, 0);

			if (response == 0) { // success
				String purchaseData = intentExtras.getString("INAPP_PURCHASE_DATA");
				try {
					JSONObject dataJson = new JSONObject(purchaseData);
					String productId = dataJson.getString("productId");
					int purchaseState = dataJson.getInt("purchaseState");

					String payloadSent = PreferenceManager
							.getDefaultSharedPreferences(context)
							.getString("iab.payload." + productId, "");
					String payloadReceived = dataJson.getString("developerPayload");

					// If the payload differs from the one stored for this productId, nothing
					// changes. With no stored payload, the comparison is against "".
					if (payloadReceived.equals(payloadSent)) {
						TrackerWrapper tracker = GoogleAnalyticsTracker.getInstance();
						tracker.trackEvent("purchase", productId, "completed", 1);
						// A purchaseState of 0 marks the item purchased, and any other state
						// stores false.
						markPurchased(productId, purchaseState == 0 ? true : false, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void updatePrice(String productId, String price, Editor editor) {
		editor.putString("price.iab." + productId, price);
	}

	public static void updatePrices(Context context, IInAppBillingService mService) {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(InAppPurchase.UnlimitedDecks.getIabCode());
		skuList.add(InAppPurchase.Playtest.getIabCode());
		skuList.add(InAppPurchase.UnlimitedCardLists.getIabCode());
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();

		try {
			Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), INAPP, querySkus);
			int response = skuDetails.getInt(RESPONSE_CODE);
			if (response == 0) {
				ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisDetail : details) {
					JSONObject skuDetailsObject = new JSONObject(thisDetail);
					updatePrice(skuDetailsObject.getString("productId"), skuDetailsObject.getString("price"), editor);
				}
			}
		} catch (RemoteException e) {
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		} finally {
			// Committing in finally keeps the prices put before a failure. For example, if the
			// second detail entry is malformed JSON, the first price is still saved. The
			// exceptions themselves are dropped silently.
			editor.commit();
		}
	}
}
