/*
 * Reacts to each interstitial ad event pushed through a flow, keeping the shared AdsManager state,
 * analytics events and host callbacks in step with the ad's lifecycle. Clicks are tallied in a
 * counter the caller owns and reported only when the ad is hidden. A failed display or a hidden ad
 * ends the cycle: the stored ad and floors are cleared, the closed callback fires, a new
 * interstitial is fetched and the given scope is cancelled.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import pellevan.saykit.SayKitInterstitialClosedCallback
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

/**
 * The click counter is a mutable reference supplied from outside, so its count is shared with the
 * code that created it and is not reset here. The scope is cancelled once the ad fails or closes,
 * and the placement is reported with impressions.
 */
internal class InterstitialEventCollector(
    private val clickCount: Ref.IntRef,
    private val closedCallback: SayKitInterstitialClosedCallback?,
    private val scope: CoroutineScope,
    private val placement: String,
) : FlowCollector<AdInterstitialEvent> {
    override suspend fun emit(value: AdInterstitialEvent) = handleEvent(value)

    private suspend fun handleEvent(event: AdInterstitialEvent) {
        when (event) {
            is AdInterstitialEvent.Clicked -> {
                // Only counted here. Two Clicked events followed by Hidden produce one
                // interstitial_click event with value1 = 2.
                clickCount.element++
            }

            is AdInterstitialEvent.DisplayFailed -> {
                // The failed event may carry no ad, in which case adInfo is null and the tracked
                // text2 is null.
                val adInfo = event.ad?.toText(floor = event.floor, floorExtra = event.floorExtra)
                val errorInfo = event.error.toText()
                // Clearing the stored ad, its floors and the showing type lets the following fetch
                // begin from an empty slot.
                AdsManager.interstitialAd = null
                AdsManager.interstitialFloor = null
                AdsManager.interstitialFloorExtra = null
                AdsManager._showingAdType = AdType.None
                AdsManager.eventsTracker.track(
                    event = "interstitial_failed",
                    text1 = errorInfo,
                    text2 = adInfo,
                )
                // The closed callback runs even on failure, so a caller waiting for the ad to
                // finish is still notified.
                AdsManager.callInterstitialClosedCallback(closedCallback)
                AdsManager.fetchInterstitial()
                scope.cancel()
            }

            is AdInterstitialEvent.Displayed -> {
                val ad = event.ad
                val revenue = ad.revenue.toFloat()
                val adInfo = ad.toText(floor = event.floor, floorExtra = event.floorExtra)
                val adInfoJsonStr = ad.toDisplayedJson()
                // This one timestamp is stored and then reused for the saved impression, so both
                // record the same time.
                AdsManager.lastIntersititalShowedAt = SKUtils.currentTimestamp
                AdsManager.eventsTracker.track(
                    event = "interstitial_imp",
                    text1 = adInfo,
                    text2 = placement,
                )
                AdsManager.saveNewImpression(type = "i", time = AdsManager.lastIntersititalShowedAt, revenue = revenue)
                AdsManager.updateImpression(placement = placement)
                AdsManager.liveUpdatesManager.resetMinPlayingTime()
                // Only an impression with positive revenue is forwarded to Firebase, so zero or
                // negative revenue is skipped.
                if (revenue > 0f) {
                    ExternalEventManager.TrackFirebaseAdImpressionEvent(
                        networkName = ad.networkName,
                        adUnitId = ad.adUnitId,
                        adFormat = ad.format.label,
                        value = revenue,
                    )
                }
                AdsManager.callInterstitialDisplayedCallback(adInfoJsonStr)
                AdsManager.fetchInterstitial()
                AdsManager.adInterstitialLostTracker.interstitialShown()
            }

            is AdInterstitialEvent.Hidden -> {
                val ad = event.ad
                val adInfo = ad.toText(floor = event.floor, floorExtra = event.floorExtra)
                AdsManager.interstitialAd = null
                AdsManager.interstitialFloor = null
                AdsManager.interstitialFloorExtra = null
                AdsManager._showingAdType = AdType.None
                AdsManager.lastIntersititalShowedAt = SKUtils.currentTimestamp
                // The click event is sent only when at least one click was counted.
                if (clickCount.element > 0) {
                    AdsManager.eventsTracker.track(
                        event = "interstitial_click",
                        text1 = adInfo,
                        value1 = clickCount.element,
                    )
                }
                // Time on screen, taken as now minus the recorded show timestamp. A show at 970
                // and a close at 1000 give 30 in SKUtils.currentTimestamp units, which is tracked
                // and added to the user's ad time.
                val adDuration = SKUtils.currentTimestamp - AdsManager._lastInterstitialShowTimestamp
                AdsManager.eventsTracker.track(
                    event = "interstitial_close",
                    text1 = adInfo,
                    value1 = adDuration,
                )
                UserStateService.AddAdSpent(adDuration)
                AdsManager.callInterstitialClosedCallback(closedCallback)
                AdsManager.callAdShownCallback(
                    adType = "Interstitial",
                    dateTime = AdsManager.currentDateTime.value,
                    network = ad.networkName,
                    creativeId = ad.creativeId.getOrEmpty()
                )
                AdsManager.fetchInterstitial()
                // Cancelling the scope after the close stops any further work the caller runs in
                // it for this ad.
                scope.cancel()
            }

            is AdInterstitialEvent.RevenuePaid -> {
                // Revenue events only pass the ad's JSON to the host callback and change no state.
                val adInfoJsonStr = event.ad.toRevenuePaidJson()
                AdsManager.callInterstitialRevenuePaidCallback(adInfoJsonStr)
            }
        }
    }
}
