/*
 * Loads the install referrer once, marks the shared state flow as done and then sorts the result.
 * On success it records in storage that the referrer was sent, keeps the referrer on the manager
 * and tracks an install_referrer event. Each failure kind goes to the manager's reportError with a
 * fixed label or a message. The load time is measured from startTime through timeDiffer.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.feature.install_referrer.InstallReferrerManager
import pellevan.saykit.feature.install_referrer.InstallReferrerResult

class InstallReferrerProcessJob(
    private val manager: InstallReferrerManager,
    private val state: MutableStateFlow<Boolean>,
    private val startTime: Long
) {

    suspend fun run() {
        val result = manager.dependencies.installReferrerLoader.load()
        // state turns true as soon as load returns, whatever the result, so anything watching it
        // learns that the load ended even on failure.
        state.value = true
        val loadTime = manager.dependencies.timeDiffer.getDiff(startTime)
        manager.dependencies.logger.logDebug("[InstallReferrerManager][processResult] result=$result, loadTime=$loadTime")

        when (result) {
            is InstallReferrerResult.Ok -> {
                manager.dependencies.logger.logDebug("[InstallReferrerManager][onOk] result=$result, loadTime=$loadTime")
                manager.dependencies.storage.installReferrerSent = true
                manager.installReferrer = result.installReferrer
                // Both timestamps and the load time are cut to Int whole seconds. For example, a
                // load time of 2.7 seconds gives value3 = 2.
                manager.dependencies.eventsTracker.track(
                    event = "install_referrer",
                    value1 = result.referrerClickTimestampSeconds.toInt(),
                    value2 = result.installBeginTimestampSeconds.toInt(),
                    value3 = loadTime.inWholeSeconds.toInt(),
                    text1 = result.installReferrer
                )
            }
            is InstallReferrerResult.FeatureNotSupported -> manager.reportError("FEATURE_NOT_SUPPORTED")
            is InstallReferrerResult.ServiceUnavailable -> manager.reportError("SERVICE_UNAVAILABLE")
            is InstallReferrerResult.DeveloperError -> manager.reportError("DEVELOPER_ERROR")
            is InstallReferrerResult.PermissionError -> manager.reportError("PERMISSION_ERROR")
            is InstallReferrerResult.ServiceDisconnected -> manager.reportError("SERVICE_DISCONNECTED")
            is InstallReferrerResult.ReferrerDetailsError -> {
                // A details error is the one case that also logs the throwable, tracks
                // sk_exception and records the throwable with Crashlytics before it reports the
                // message.
                val throwable = result.throwable
                manager.dependencies.logger.logError("[InstallReferrerManager][onReferrerDetailsError]", throwable)
                manager.dependencies.eventsTracker.track(
                    event = "sk_exception",
                    text1 = "[InstallReferrerManager][onReferrerDetailsError]",
                    text2 = throwable.message
                )
                manager.dependencies.firebaseCrashlyticsWrapper.recordException(throwable)
                manager.reportError(throwable.message)
            }
            is InstallReferrerResult.Unknown -> manager.reportError("UNKNOWN(code=${result.code})")
        }
    }
}
