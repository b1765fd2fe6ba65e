/*
 * Hands the payload to AdsManager's interstitial displayed callback, yielding null when none is
 * set. A throw is logged, tracked as sk_exception and recorded, then Unit is returned.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.AdsManager

class InterstitialDisplayedNotifier(
    private val payload: String,
    private val tag: String,
) {
    suspend operator fun invoke(): Unit? {
        return try {
            AdsManager.interstitialDisplayedCallback?.invoke(payload)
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
