/*
 * Watches the source flag and hands each change to false, after the first value, to a no-fill
 * collector.
 */
package pellevan.saykit.feature.ad.banner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNot
import pellevan.saykit.coroutines.NoFillFilterCollector

internal class NoFillFilterTracker(
    private val sourceFlow: Flow<Boolean>,
    private val tracker: AdBannerNoFillTrackerImpl
) {
    
    suspend fun collect() {
        // The first value never passes: false, true, false yields only the last false.
        sourceFlow
            .drop(1)
            .distinctUntilChanged()
            .filterNot { it }
            .collect(NoFillFilterCollector(tracker))
    }
}
