/*
 * IabHelper implementation backed by the Play Billing BillingClient. init builds the client from
 * the given context and starts an asynchronous connection. The setup-finished callback then hands
 * control to checkItems. The client lives in a lateinit field that only init assigns.
 */
package net.brisavia.android.mtg.utils.iab

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class IabHelperV4: IabHelper {
    /**
     * Reading this before init runs throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    override fun init(applicationContext: Context) {
        billingClient = BillingClient.newBuilder(applicationContext)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object: BillingClientStateListener {
            // Calls checkItems for every setup result, whether the response code in billingResult
            // reports success or failure.
            override fun onBillingSetupFinished(billingResult: BillingResult) { checkItems() }

            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun checkItems() {
        TODO("Not yet implemented")
    }

    override fun onPause(applicationContext: Context) {
        TODO("Not yet implemented")
    }

    override fun onResume(applicationContext: Context) {
        TODO("Not yet implemented")
    }

    override fun openIabForItem(productId: String, activity: Activity) {
        TODO("Not yet implemented")
    }

    override fun processIabResponse(extras: Bundle, resultCode: Int, context: Context) {
        TODO("Not yet implemented")
    }

    override fun isItemPurchased(itemName: String, applicationContext: Context): Boolean {
        TODO("Not yet implemented")
    }

    override fun getItemPrice(iabCode: String, context: Context): String {
        TODO("Not yet implemented")
    }
}
