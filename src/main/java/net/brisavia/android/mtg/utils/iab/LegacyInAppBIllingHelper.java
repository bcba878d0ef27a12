/*
 * Keeps a local cache, in the default SharedPreferences, of which billing items the user owns and
 * what they cost, and syncs it from the bound billing service. init builds the service connection,
 * onResume binds it and onPause unbinds it. Each time the service connects, a background task
 * loads owned items first and prices second into preferences. openIabForItem stores a random
 * payload for the item before it starts the buy flow, and processIabResponse records a purchase
 * only when the returned payload matches that stored one. isItemPurchased and getItemPrice read
 * only from preferences, so they work while the service is not bound.
 */
package net.brisavia.android.mtg.utils.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyInAppBIllingHelper implements IabHelper {

    /**
     * Bundle key read from each service reply; the code below treats only the value 0 as success.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP = "inapp";

    /**
     * Set only while bound; it is null before the first connection and again after
     * onServiceDisconnected.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Only creates the connection object; it binds nothing. onResume and onPause both use
     * mServiceConn, so init must run before them.
     */
    @Override
    public void init(final Context applicationContext) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Runs on every connection, so each bind made in onResume re-syncs purchases and
                // prices.
                checkItems(applicationContext);
            }
        };
    }

    @Override
    public void onPause(Context context) {
        context.unbindService(mServiceConn);
    }

    private void checkItems(final Context applicationContext) {
        // Both lookups are blocking remote calls, so they run off the main thread, purchases first
        // and prices second.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                getPurchasedItems(applicationContext, mService);
                updatePrices(applicationContext, mService);
                return null;
            }
        }.execute();
    }

    /**
     * Requests details for all three InAppPurchase codes in one query. It parses productId and
     * price from each JSON entry and stages every price in a single editor.
     */
    private void updatePrices(Context context, IInAppBillingService service) {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(InAppPurchase.UnlimitedDecks.getIabCode());
        skuList.add(InAppPurchase.Playtest.getIabCode());
        skuList.add(InAppPurchase.UnlimitedCardLists.getIabCode());
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

        try {
            Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    updatePrice(sku, price, prefs);
                }
            }
        } catch (RemoteException e) {
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        } finally {
            // Commits in finally, so prices parsed before a failure are still saved. If the second
            // entry has bad JSON, the first entry's price is kept.
            prefs.commit();
        }
    }

    @Override
    public String getItemPrice(String iabCode, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns an empty string until updatePrices has stored a price under "price.iab." plus
        // the code.
        return preferences.getString("price.iab." + iabCode, "");
    }

    private void updatePrice(String iabCode, String price, SharedPreferences.Editor editor) {
        editor.putString("price.iab." + iabCode, price);
    }

    /**
     * Only ever writes true. An item the service does not return keeps whatever flag was stored
     * for it earlier.
     */
    private void getPurchasedItems(Context context, IInAppBillingService service) {
        try {
            Bundle purchasedItems = service.getPurchases(3, context.getPackageName(), INAPP, null);
            int response = purchasedItems.getInt(RESPONSE_CODE);
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        purchasedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    markPurchased(sku, true, context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits on every call. The key is "purchases." plus the code, which is the same key
     * isItemPurchased reads.
     */
    private void markPurchased(String code, boolean purchased, Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putBoolean("purchases." + code, purchased);
        editor.commit();
    }

    @Override
    public boolean isItemPurchased(String id, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("purchases." + id, false);
    }

    @Override
    public void processIabResponse(Bundle extras, int resultCode, Context c) {
        // Does nothing unless the activity result is RESULT_OK and the response code is 0. A
        // missing response code counts as 0.
        if (resultCode == Activity.RESULT_OK) {
            int responseCode = extras.getInt(RESPONSE_CODE, 0);
            if (responseCode == 0) {
                String purchaseData = extras.getString("INAPP_PURCHASE_DATA");
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    int purchaseState = jo.getInt("purchaseState");

                    String generatedPayload = jo.getString("developerPayload");
                    // Reads the payload that openIabForItem stored for this sku. If none was
                    // stored, the comparison is against "", so the purchase is recorded only if
                    // the returned payload is also empty.
                    String expectedPayload =
                            PreferenceManager.getDefaultSharedPreferences(c).getString("iab.payload." + sku, "");
                    if (generatedPayload.equals(expectedPayload)) {
                        GoogleAnalyticsTracker.getInstance()
                                .trackEvent("purchase", sku, "completed", 1);
                        // A purchaseState of 0 stores true. Any other state stores false and
                        // replaces an earlier true.
                        markPurchased(sku, purchaseState == 0, c);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void openIabForItem(String iabCode, Activity activity) {
        try {
            // Each call replaces the payload previously stored for this item, so only the most
            // recent buy attempt can be matched in processIabResponse.
            String payload = generateRandomString();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("iab.payload." + iabCode, payload);
            editor.commit();
            // mService must be connected here. If it is null, the exception lands in the last
            // catch and the user sees the error toast.
            Bundle buyIntentBundle =
                    mService.getBuyIntent(3, activity.getPackageName(), iabCode, INAPP,
                            payload);
            PendingIntent pendingIntent =
                    buyIntentBundle.getParcelable("BUY_INTENT");
            Intent intent = new Intent();
            intent.setPackage("com.android.vending");
            final int REQUEST_CODE = 6;
            // The result comes back to the activity's onActivityResult under REQUEST_CODE.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, intent, 0, 0, 0);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as an unbound service or a reply without BUY_INTENT, is
            // shown to the user as a toast.
            Toast.makeText(activity, R.string.error_no_iap, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Randomly generate a string to be used in making sure that a purchase hasn't been hacked
     *
     * @return An alphanumeric string (just going off of guid characters)
     */
    private String generateRandomString() {
        // A random UUID's string form gives a fresh value each time, made of hex digits and
        // hyphens.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    @Override
    public void onResume(Context context) {
        Intent serviceIntent = getExplicitIapIntent(context);
        // Binds only when the billing action resolves to exactly one service. Otherwise nothing is
        // bound and mService stays null.
        if (serviceIntent != null) {
            context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Builds an explicit intent from the package and class name of the single matching service. It
     * returns null when zero or several services match.
     */
    private Intent getExplicitIapIntent(Context context) {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> intentServices = pm.queryIntentServices(serviceIntent, 0);
        if (intentServices != null && intentServices.size() == 1) {
            ResolveInfo resolveInfo = intentServices.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitServiceIntent = new Intent();
            explicitServiceIntent.setComponent(component);
            return explicitServiceIntent;
        }
        return null;
    }
}
