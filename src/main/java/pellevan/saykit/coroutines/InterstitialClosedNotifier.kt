/*
 * Invokes the interstitial closed callback given at construction and returns null if it is null.
 * An exception from it is logged under the tag, tracked as sk_exception and sent to Crashlytics,
 * and then Unit is returned.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.domain.AdsManager

class InterstitialClosedNotifier(
    private val callback: SayKitInterstitialClosedCallback?,
    private val tag: String,
) {
    suspend operator fun invoke(): Unit? {
        return try {
            callback?.invoke()
        } catch (e: Throwable) {
            AdsManager.apply {
                logger.logError(tag, e)
                eventsTracker.track("sk_exception", text1 = tag, text2 = e.message)
                firebaseCrashlyticsWrapper.recordException(e)
            }
            Unit
        }
    }
}
