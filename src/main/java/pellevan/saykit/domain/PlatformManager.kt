package pellevan.saykit.domain

import android.os.Build
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pellevan.saykit.ServiceLocator

object PlatformManager {
    /** As long as the main thread may stay busy before the system calls the app not responding. */
    private val ANR_TIMEOUT = 5.seconds

    private val coroutineContexts by ServiceLocator.coroutineContexts
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val deviceInfo by ServiceLocator.deviceInfo
    private val eventsTracker by ServiceLocator.eventsTracker
    private val logger by ServiceLocator.logger
    private val manifestParameters by ServiceLocator.manifestParameters

    /** The link the game's manifest gives, empty when it gives none. */
    fun GetPrivacyPolicyLink(): String = manifestParameters.getString("saykit_privacy_policy_url").orEmpty()

    fun TrackDeviceInfo() {
        eventsTracker.track(
            "device_info",
            value1 = Build.VERSION.SDK_INT,
            text1 = deviceInfo.name,
            text2 = deviceInfo.os,
        )
    }

    /**
     * Watches the main thread from the background: each round posts an empty task to it, and when
     * the task has not run after [ANR_TIMEOUT], tracks "anr" once and waits for the thread to answer.
     */
    fun InitANRService() {
        coroutineScopeLogic.launch(coroutineContexts.work) {
            while (isActive) {
                val answer = launch(coroutineContexts.ui) {}
                delay(ANR_TIMEOUT)
                if (!answer.isCompleted) {
                    logger.logWarning("[PlatformManager][InitANRService] main thread not answering")
                    eventsTracker.track("anr", value1 = ANR_TIMEOUT.inWholeSeconds.toInt())
                    answer.join()
                }
            }
        }
    }
}
