/*
 * Forwards the payload to AdsManager's banner revenue callback when one is set; any throw becomes
 * a log entry, an sk_exception event and a Crashlytics record.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.AdsManager

class BannerRevenueNotifier(
    private val payload: String,
    private val tag: String,
) {
    suspend operator fun invoke(): Unit? {
        return try {
            AdsManager.bannerRevenuePaidCallback?.invoke(payload)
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
