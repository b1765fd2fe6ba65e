package pellevan.saykit.domain

import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitNotificationTokenReceivedCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.NotificationTokenCallbackAction

/** Gets the notification token from the messaging SDK and hands it to the game. */
object NotificationManager {
    val logger by ServiceLocator.logger
    val eventsTracker by ServiceLocator.eventsTracker
    val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    private val coroutineContexts by ServiceLocator.coroutineContexts

    @Volatile
    var notificationTokenReceivedCallback: SayKitNotificationTokenReceivedCallback? = null
        private set

    /** Null until the first token is received. */
    @Volatile
    private var notificationToken: String? = null

    /** The init's notification step, skipped when the game asks for the token itself. */
    suspend fun Init() {
        requestNotificationToken()
    }

    fun getNotificationToken(): String? = notificationToken

    /** Keeps the token the messaging SDK gives and calls the game's callback with it on the work context. */
    suspend fun requestNotificationToken() {
        val token = suspendCoroutine { continuation ->
            FirebaseMessaging.getInstance().getToken { continuation.resume(it) }
        }
        logger.logDebug("[NotificationManager][requestNotificationToken] token=$token")
        notificationToken = token
        withContext(coroutineContexts.work) {
            NotificationTokenCallbackAction(token, "[NotificationManager][requestNotificationToken]")()
        }
    }

    fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback) {
        notificationTokenReceivedCallback = callback
    }
}
