/*
 * Hands the NotificationManager object to initNotifications when the init runs this step.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.NotificationManager

/** The init's notification step. */
internal class NotificationSetupBlock() : suspend () -> Unit {
    override suspend fun invoke() {
        initNotifications(NotificationManager)
    }
}
