/*
 * Contract for in-app billing helpers. It covers setup, pause and resume hooks, starting a
 * purchase for a product, handling a result bundle, and querying purchase state and prices.
 */
package net.brisavia.android.mtg.utils.iab

import android.app.Activity
import android.content.Context
import android.os.Bundle

interface IabHelper {
    fun init(context: Context)
    fun onPause(applicationContext: Context)
    fun onResume(applicationContext: Context)
    fun openIabForItem(productId: String, activity: Activity)
    fun processIabResponse(extras: Bundle, resultCode: Int, context: Context)
    fun isItemPurchased(itemName: String, applicationContext: Context): Boolean
    fun getItemPrice(iabCode: String, context: Context): String
}
