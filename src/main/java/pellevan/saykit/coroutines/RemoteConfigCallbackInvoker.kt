/*
 * Calls the registered remote config updated callback, if there is one, and contains any exception
 * it throws. A failure is logged, tracked as an sk_exception event and recorded in Crashlytics
 * rather than rethrown.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.domain.RemoteConfigManager

internal class RemoteConfigCallbackInvoker {
    suspend fun invokeCallback() {
        val callback = RemoteConfigManager.remoteConfigUpdatedCallback
        val funName = "[RemoteConfigManager][callRemoteConfigUpdatedCallback] hasCallback=${callback != null}"
        RemoteConfigManager.logger.logDebug(funName)
        // With no callback registered, only the debug line is written.
        if (callback == null) return

        try {
            callback.invoke()
        } catch (e: Throwable) {
            RemoteConfigManager.logger.logError(message = funName, throwable = e)
            RemoteConfigManager.eventsTracker.track(
                event = "sk_exception",
                text1 = funName,
                text2 = e.message
            )
            RemoteConfigManager.firebaseCrashlyticsWrapper.recordException(throwable = e)
        }
    }
}
