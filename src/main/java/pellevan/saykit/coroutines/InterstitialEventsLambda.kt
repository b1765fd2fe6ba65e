package pellevan.saykit.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.domain.AdsManager

/**
 * Collects loader events for a single show. The collector cancels scope on Hidden or
 * DisplayFailed, which ends this call, and clickCount keeps the click total.
 */
internal suspend fun AdsManager.interstitialEventsLambda(
    callback: SayKitRewardedClosedCallback?,
    clickCount: Ref.IntRef,
    scope: CoroutineScope,
    impressionId: String,
) {
    adInterstitialLoader.events.collect(
        InterstitialEventCollector2(
            clickCount = clickCount,
            callback = callback,
            scope = scope,
            impressionId = impressionId
        )
    )
}
