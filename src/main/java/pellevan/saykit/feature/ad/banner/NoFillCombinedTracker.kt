/*
 * Merges the source flag with the premium, connection and resume flows into one flag through
 * FlagCombiner, and hands each change of it to a no-fill timer collector.
 */
package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import pellevan.saykit.coroutines.AdBannerNoFillTimerCollector
import pellevan.saykit.coroutines.FlagCombiner

internal class NoFillCombinedTracker(
    private val sourceFlow: Flow<Boolean>,
    private val tracker: AdBannerNoFillTrackerImpl
) {
    
    suspend fun collect() {
        // combine emits only after all four flows have a value; drop(1) discards that first
        // result, and distinctUntilChanged passes only changes.
        combine(sourceFlow, tracker.dependencies.storage.premiums, tracker.dependencies.connectionInfo.connections, tracker.dependencies.gameActivity.resumes, FlagCombiner()::invoke)
            .drop(1)
            .distinctUntilChanged()
            .collect(AdBannerNoFillTimerCollector(tracker))
    }
}
