// Stand-in for the store billing library. There is no store on this host: it knows only the purchases
// that test code adds, so by default nothing is paid and nothing is subscribed.
package com.android.billingclient.api

/** A purchase the store knows; [expiryTimeMillis] is set for subscriptions. */
class Purchase(val productId: String, val expiryTimeMillis: Long = 0)

object BillingClient {
    const val INAPP = "inapp"
    const val SUBS = "subs"

    /** Purchases by product type. Only test code adds to it. */
    val purchases = mutableMapOf<String, MutableList<Purchase>>()

    fun queryPurchases(productType: String): List<Purchase> = purchases[productType].orEmpty().toList()
}
