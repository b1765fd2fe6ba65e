/*
 * Answers the game whether an in-app product is already bought. check() reads productId from the
 * JSON, looks for it among the purchases returned for BillingClient.INAPP, and hands both outcomes
 * to the callback.
 */
package pellevan.saykit.feature.purchase.checker

import com.android.billingclient.api.BillingClient
import com.google.gson.JsonParser
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.callGameCallback
import pellevan.saykit.util.reportException

interface PurchaseChecker {
    interface Dependencies {
        val logger: Logger
    }

    /**
     * Asks the store whether the product of [json] (its "productId") is purchased. The answer
     * reaches [callback] on the work context; a json that cannot be read answers a failure.
     */
    suspend fun check(json: String, callback: SayKitInAppProductCallback)
}

fun PurchaseChecker(dependencies: PurchaseChecker.Dependencies): PurchaseChecker {
    class PurchaseCheckerImpl(
        private val dependencies: PurchaseChecker.Dependencies,
    ) : PurchaseChecker, PurchaseChecker.Dependencies by dependencies {
        override suspend fun check(json: String, callback: SayKitInAppProductCallback) {
            val tag = "[PurchaseChecker][check]"
            val productId = try {
                // Any failure counts as unreadable JSON: bad syntax, a non-object, a missing
                // productId (get returns null) or a non-string value. Each one is reported and
                // gives null.
                JsonParser.parseString(json).asJsonObject.get("productId").asString
            } catch (e: Exception) {
                reportException(tag, e)
                null
            }
            // A null productId skips the purchase query, so the callback gets (false, false). A
            // readable id gets true, plus whether any purchase matches it.
            val isPurchased = productId != null &&
                BillingClient.queryPurchases(BillingClient.INAPP).any { it.productId == productId }
            logger.logDebug("$tag productId=$productId isPurchased=$isPurchased")
            callGameCallback(tag) { callback.invoke(productId != null, isPurchased) }
        }
    }

    return PurchaseCheckerImpl(dependencies)
}
