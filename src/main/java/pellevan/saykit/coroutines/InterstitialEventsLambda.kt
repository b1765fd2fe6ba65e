/*
 * Collects interstitial loader events for the rewarded path with a new collector, handing it the
 * caller's click counter, callback, scope and placement. The collector cancels scope once the ad
 * is hidden or fails to display.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.domain.AdsManager

internal suspend fun AdsManager.collectInterstitialForRewardedEvents(
    callback: SayKitRewardedClosedCallback?,
    clickCount: Ref.IntRef,
    scope: CoroutineScope,
    placement: String,
) {
    adInterstitialLoader.events.collect(
        InterstitialForRewardedEventCollector(
            clickCount = clickCount,
            callback = callback,
            scope = scope,
            placement = placement
        )
    )
}
