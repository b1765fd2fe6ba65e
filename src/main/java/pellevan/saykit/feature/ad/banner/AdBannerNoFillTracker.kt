package pellevan.saykit.feature.ad.banner

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.Storage
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/** Reports "banner_no_fill" while a banner is wanted on screen but neither kind is loaded. */
interface AdBannerNoFillTracker {
    interface Dependencies {
        val adBannerManager: AdBannerManager
        val connectionInfo: ConnectionInfo
        val coroutineScopeLogic: CoroutineScope
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val gameActivity: GameActivity
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val storage: Storage
        val timeDiffer: TimeDiffer
    }

    /** Time since banners last had no fill, zero once reset. */
    val timeSinceError: Duration

    fun nativeError()
    fun nativeLoaded()
    fun resetTime()
    fun webError()
    fun webLoaded()
}
