/*
 * Invoking opens the Google Play subscription center for the stored product id.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKit

class OpenSubscriptionsAction(private val productId: String) {

    suspend operator fun invoke() {
        SayKit.googlePlaySubscriptions.openSubscriptionCenter(productId)
    }
}
