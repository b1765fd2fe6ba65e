/*
 * Reads the latest expiry among the store's subscription purchases, and opens the store's
 * subscription page for one product through StoreDeepLinkLauncher.
 */
package pellevan.saykit.feature.google_play_subscriptions

import android.content.Context
import android.net.Uri
import com.android.billingclient.api.BillingClient
import pellevan.saykit.feature.app_update.StoreDeepLinkLauncher
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.asInt

interface GooglePlaySubscriptions {
    interface Dependencies {
        val context: Context
        val logger: Logger
        val storeDeepLinkLauncher: StoreDeepLinkLauncher
    }

    /** Latest expiry of the subscriptions the store knows, in Unix seconds; 0 when there is none. */
    val expirationTimestamp: Int

    /** Opens the store's subscription page of [productId] for this app. */
    suspend fun openSubscriptionCenter(productId: String)
}

fun GooglePlaySubscriptions(dependencies: GooglePlaySubscriptions.Dependencies): GooglePlaySubscriptions {
    class GooglePlaySubscriptionsImpl(
        private val dependencies: GooglePlaySubscriptions.Dependencies,
    ) : GooglePlaySubscriptions, GooglePlaySubscriptions.Dependencies by dependencies {
        /**
         * The getter queries the store on every read. Milliseconds are divided by 1000 with
         * truncation, so 5999 ms becomes 5 s. An empty purchase list gives null from maxOfOrNull,
         * and then 0.
         */
        override val expirationTimestamp: Int
            get() = BillingClient.queryPurchases(BillingClient.SUBS)
                .maxOfOrNull { it.expiryTimeMillis / 1000 }?.asInt ?: 0

        override suspend fun openSubscriptionCenter(productId: String) {
            logger.logDebug("[GooglePlaySubscriptions][openSubscriptionCenter] productId=$productId")
            // The values go in as the sku and package query parameters; appendQueryParameter
            // encodes them.
            val link = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("sku", productId)
                .appendQueryParameter("package", context.packageName)
                .build()
            // This suspends until the game's activity exists, and then the page opens with an
            // ACTION_VIEW intent.
            storeDeepLinkLauncher.open(link)
        }
    }

    return GooglePlaySubscriptionsImpl(dependencies)
}
