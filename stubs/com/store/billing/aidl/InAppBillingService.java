// Stand-in for the ONE store's in-app billing AIDL interface, which is not served here, written
// as Java: Stub.asInterface hands back the local implementation that the bound binder carries.
package com.store.billing.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

    Bundle getLoginIntent(int apiVersion, String packageName) throws RemoteException;

    Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle products)
            throws RemoteException;

    Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName,
            String productType, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey)
            throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService {

        private static final String DESCRIPTOR = "com.store.billing.aidl.InAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a binder from another process, where AIDL-generated code would wrap it in
         * a proxy; only a Stub in this process is usable.
         */
        public static InAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (InAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
