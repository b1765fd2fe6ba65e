/*
 * Collects a Boolean flow that starts or stops the banner no-fill timer, which is held in the
 * tracker's stateJob. A true value launches AdBannerNoFillTimerJob in the tracker's coroutine
 * scope. It does not launch one when a job already exists or when remote config disables no-fill
 * events. A false value cancels the job and clears it.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTrackerImpl
import pellevan.saykit.util.asBoolean

class AdBannerNoFillTimerCollector(
    private val tracker: AdBannerNoFillTrackerImpl
) : FlowCollector<Boolean> {

    override suspend fun emit(startTimer: Boolean) {
        tracker.dependencies.logger.logDebug("[AdBannerNoFillTracker][updateTimer] startTimer=$startTimer")
        if (startTimer) {
            tracker.dependencies.logger.logDebug("[AdBannerNoFillTracker][startTimerIfNeeded]")
            if (!tracker.dependencies.remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.asBoolean
                && tracker.stateJob == null
            ) {
                tracker.stateJob = tracker.dependencies.coroutineScopeLogic.launch {
                    AdBannerNoFillTimerJob(tracker).run()
                }
            }
        } else {
            tracker.dependencies.logger.logDebug("[AdBannerNoFillTracker][stopTimer]")
            tracker.stateJob?.cancel()
            // Clearing the reference lets a later true value launch a fresh job.
            tracker.stateJob = null
        }
    }
}
