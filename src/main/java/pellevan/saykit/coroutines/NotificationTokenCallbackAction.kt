/*
 * Delivers the token to NotificationManager's optional token callback, and does nothing when no
 * callback is set.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.NotificationManager

class NotificationTokenCallbackAction(
    private val token: String,
    private val tag: String,
) {

    suspend operator fun invoke() {
        try {
            NotificationManager.notificationTokenReceivedCallback?.invoke(token)
        } catch (e: Throwable) {
            NotificationManager.logger.logError(tag, e)
            NotificationManager.eventsTracker.track("sk_exception", text1 = tag, text2 = e.message)
            NotificationManager.firebaseCrashlyticsWrapper.recordException(e)
        }
    }
}
