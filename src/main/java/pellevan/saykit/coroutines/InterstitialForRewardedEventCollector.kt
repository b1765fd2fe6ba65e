/*
 * Handles the events of one interstitial shown on the rewarded path by updating AdsManager's
 * shared state, logging events and firing callbacks. clickCount belongs to the caller, grows on
 * each click and is read when the ad is hidden. Hidden and DisplayFailed both end the show: each
 * clears the stored interstitial ad and floor, resets the showing type to None, reports the
 * rewarded-closed result, requests the next interstitial and finally cancels scope. Displayed also
 * requests the next interstitial but leaves the collection running.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.data.AdType
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.domain.toDisplayedJson
import pellevan.saykit.domain.toRevenuePaidJson
import pellevan.saykit.domain.toText
import pellevan.saykit.feature.ad.intersitial.AdInterstitialEvent
import pellevan.shared.util.getOrEmpty

internal class InterstitialForRewardedEventCollector(
    private val clickCount: Ref.IntRef,
    private val callback: SayKitRewardedClosedCallback?,
    private val scope: CoroutineScope,
    private val placement: String,
) : FlowCollector<AdInterstitialEvent> {
    override suspend fun emit(value: AdInterstitialEvent) {
        when (val event = value) {
            is AdInterstitialEvent.Clicked -> {
                // The count is changed through the shared Ref, so the caller sees it too.
                clickCount.element++
            }

            is AdInterstitialEvent.DisplayFailed -> {
                val ad = event.ad
                // The failed ad and its floor are dropped and the showing type reset, the same as
                // on Hidden.
                AdsManager.interstitialAd = null
                AdsManager.interstitialFloor = null
                AdsManager._showingAdType = AdType.None
                AdsManager.eventsTracker.track(
                    event = "interstitial_failed",
                    text1 = event.error.toText(),
                    text2 = ad?.toText(true, event.floor, event.floorExtra),
                )
                // Reports false here, where Hidden reports true. Cancelling scope comes last,
                // after the callback and the new fetch.
                AdsManager.callRewardedClosedCallback(false, callback)
                AdsManager.fetchInterstitial()
                scope.cancel()
            }

            is AdInterstitialEvent.Displayed -> {
                val ad = event.ad
                // Revenue is narrowed to Float. A zero-revenue show is still tracked and saved,
                // but the Firebase impression below is skipped.
                val revenue = ad.revenue.toFloat()
                val data = ad.toText(true, event.floor, event.floorExtra)

                // The stored show time is passed to saveNewImpression right after, so both record
                // the same moment.
                AdsManager.lastIntersititalShowedAt = SKUtils.currentTimestamp
                AdsManager.eventsTracker.track(
                    event = "interstitial_imp",
                    text1 = data,
                    text2 = placement,
                )
                AdsManager.saveNewImpression("i", AdsManager.lastIntersititalShowedAt, revenue)

                AdsManager.updateImpression(placement)

                AdsManager.liveUpdatesManager.resetMinPlayingTime()

                if (revenue > 0.0f) {
                    ExternalEventManager.TrackFirebaseAdImpressionEvent(ad.networkName, ad.adUnitId, ad.format.label, revenue)
                }

                AdsManager.callInterstitialDisplayedCallback(ad.toDisplayedJson())
                AdsManager.fetchInterstitial()
                AdsManager.adInterstitialLostTracker.interstitialShown()
            }

            is AdInterstitialEvent.Hidden -> {
                val ad = event.ad
                val data = ad.toText(true, event.floor, event.floorExtra)
                AdsManager.interstitialAd = null
                AdsManager.interstitialFloor = null
                AdsManager._showingAdType = AdType.None
                // Replaces the time set on Displayed with the close time.
                AdsManager.lastIntersititalShowedAt = SKUtils.currentTimestamp
                AdsManager.eventsTracker.track(
                    event = "rewarded_received",
                    text1 = data,
                    value1 = 1,
                )
                // Sent only when at least one click occurred; value1 holds the count, e.g. 3
                // clicks give value1 3.
                if (clickCount.element > 0) {
                    AdsManager.eventsTracker.track(
                        event = "interstitial_click",
                        value1 = clickCount.element,
                        text1 = data,
                    )
                }
                // Measured from _lastRewardedShowTimestamp, not from the Displayed time. For
                // example, shown at 1000 and closed at 1030 gives 30, in the units
                // SKUtils.currentTimestamp uses. The result is both tracked and added to ad-spent
                // time.
                val showTime = SKUtils.currentTimestamp - AdsManager._lastRewardedShowTimestamp
                AdsManager.eventsTracker.track(
                    event = "interstitial_close",
                    value1 = showTime,
                    text1 = data,
                )
                UserStateService.AddAdSpent(showTime)
                // true marks a completed show, as against the false sent on DisplayFailed.
                AdsManager.callRewardedClosedCallback(true, callback)
                AdsManager.callAdShownCallback(
                    "Interstitial",
                    AdsManager.currentDateTime.value,
                    ad.networkName,
                    getOrEmpty(ad.creativeId)
                )
                AdsManager.fetchInterstitial()
                scope.cancel()
            }

            is AdInterstitialEvent.RevenuePaid -> {
                // Only forwards the revenue JSON and changes no state, so collection goes on.
                AdsManager.callInterstitialRevenuePaidCallback(event.ad.toRevenuePaidJson())
            }
        }
    }
}
