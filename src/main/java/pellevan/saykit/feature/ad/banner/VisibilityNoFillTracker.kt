/*
 * Combines banner visibility with the premium, connection and resume flows through FirstFlagCheck,
 * and forwards each change to false to a visibility collector.
 */
package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNot
import pellevan.saykit.coroutines.FirstFlagCheck
import pellevan.saykit.coroutines.VisibilityCollector

internal class VisibilityNoFillTracker(
    private val tracker: AdBannerNoFillTrackerImpl
) {
    
    suspend fun collect() {
        // combine waits until all four flows have emitted; drop(1) then discards that initial
        // combined value, so only later changes to false reach the collector.
        combine(tracker.dependencies.adBannerManager.visibilities, tracker.dependencies.storage.premiums, tracker.dependencies.connectionInfo.connections, tracker.dependencies.gameActivity.resumes, FirstFlagCheck()::invoke)
            .drop(1)
            .distinctUntilChanged()
            .filterNot { it }
            .collect(VisibilityCollector(tracker))
    }
}
