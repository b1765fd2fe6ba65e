/*
 * Subscribes to the interstitial loader's event flow and hands every event to an
 * InterstitialEventCollector built from this job's click counter, closed callback and placement,
 * together with the scope the caller passes to start.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.domain.AdsManager

internal class InterstitialEventsCollectorJob(
    private val clickCount: Ref.IntRef,
    private val closedCallback: SayKitInterstitialClosedCallback?,
    private val placement: String,
) {
    suspend fun start(scope: CoroutineScope) {
        // collect suspends until the flow completes or the calling coroutine is cancelled.
        AdsManager.adInterstitialLoader.events
            .collect(InterstitialEventCollector(
                clickCount = clickCount,
                closedCallback = closedCallback,
                scope = scope,
                placement = placement,
            ))
    }
}
