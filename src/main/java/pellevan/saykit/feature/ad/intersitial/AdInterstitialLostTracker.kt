package pellevan.saykit.feature.ad.intersitial

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/** Shortest gap between two level or chunk starts that can report an interstitial as lost. */
internal val MIN_TIME: Duration = 30.seconds

/**
 * Reports "interstitial_lost" when a level, stage or chunk starts while interstitials are in use
 * but none is loaded.
 */
interface AdInterstitialLostTracker {
    interface Dependencies {
        val connectionInfo: ConnectionInfo
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val timeDiffer: TimeDiffer
    }

    fun interstitialShown()
    fun rewardedShown()
    fun chunkStarted()
    fun levelStarted()
    fun levelExtraStarted()
    fun levelStageStarted()
}
