package pellevan.saykit.feature.install_referrer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.Storage
import pellevan.saykit.coroutines.InstallReferrerProcessJob
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/** Tracks where the game was installed from, once the store has told it: see [InstallReferrerProcessJob]. */
class InstallReferrerManager(
    val dependencies: Dependencies,
) {
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val installReferrerLoader: InstallReferrerLoader
        val logger: Logger
        val storage: Storage
        val timeDiffer: TimeDiffer
    }

    /** The referrer the store gave; null until it gives one. */
    @Volatile
    var installReferrer: String? = null

    /** True once the store has answered, whatever the answer. */
    val loaded = MutableStateFlow(false)

    /** Asks the store in the background, at each start until a referrer has been tracked. */
    fun init() {
        if (dependencies.storage.installReferrerSent) return
        val startTime = dependencies.currentDuration.value.inWholeMilliseconds
        dependencies.coroutineScopeLogic.launch { InstallReferrerProcessJob(this@InstallReferrerManager, loaded, startTime).run() }
    }

    fun reportError(message: String?) {
        dependencies.logger.logWarning("[InstallReferrerManager][reportError] message=$message")
        dependencies.eventsTracker.track("install_referrer_error", text1 = message)
    }
}
