/*
 * Reports a banner no-fill every 15 seconds until its coroutine is cancelled, and waits 15 seconds
 * first so nothing fires at once.
 */
package pellevan.saykit.coroutines

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTrackerImpl
import pellevan.shared.util.checkIsActive

class AdBannerNoFillTimerJob(
    private val tracker: AdBannerNoFillTrackerImpl
) {

    suspend fun run() {
        delay(15.seconds)

        checkIsActive()
        while (true) {
            tracker.dependencies.logger.logDebug("[AdBannerNoFillTracker][timerTick]")
            // Each tick stamps lastErrorTime on the shared tracker before the event is tracked.
            tracker.lastErrorTime = tracker.dependencies.currentDuration.value

            tracker.dependencies.eventsTracker.track(
                event = "banner_no_fill"
            )

            delay(15.seconds)
            checkIsActive()
        }
    }
}
