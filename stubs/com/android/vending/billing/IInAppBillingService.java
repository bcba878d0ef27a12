/*
 * Stand-in for the Play Store in-app billing AIDL interface (not served here), with only what
 * LegacyInAppBIllingHelper and InAppBIllingHelper call. Nothing on this machine serves it, so no
 * billing service is ever bound and no item counts as bought.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * Returns the service living behind the binder, or null when the binder holds none.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface service = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
        }
    }
}
