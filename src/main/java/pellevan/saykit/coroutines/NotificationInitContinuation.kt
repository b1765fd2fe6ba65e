/*
 * Calls Init on the notification manager and returns its result.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.NotificationManager

suspend fun initNotifications(notificationManager: NotificationManager) = notificationManager.Init()
