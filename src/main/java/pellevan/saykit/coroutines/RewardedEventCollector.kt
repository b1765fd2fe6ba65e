/*
 * AdsManager.showRewarded sets _showingAdType, calls start and only then shows the loader's ad.
 * The loader's events then reach emit, which reads the per-show fields that start set. The object
 * is a single instance, so those fields hold one show at a time. start must run before the show,
 * or its events would be reported with the previous show's placement, clicks and callback.
 */
package pellevan.saykit.coroutines

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.data.AdType
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.MaxMediationWrapper
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.domain.toDisplayedJson
import pellevan.saykit.domain.toRevenuePaidJson
import pellevan.saykit.domain.toText
import pellevan.saykit.feature.ad.rewarded.AdRewardedEvent
import pellevan.shared.util.getOrEmpty

/**
 * Handles every event of the rewarded loader. A show set up by [start] runs until the ad is
 * hidden or fails to display; then the next ad is loaded. A failed load is retried later.
 */
internal object RewardedEventCollector : FlowCollector<AdRewardedEvent> {
    /**
     * Held from start until Hidden or DisplayFailed passes it on; when null, callback?.invoke does
     * nothing.
     */
    private var callback: SayKitRewardedClosedCallback? = null
    private var placement = ""
    /**
     * Set only by UserRewarded, so a show closed without that event reports false.
     */
    private var rewarded = false
    /**
     * E.g. two Clicked events give rewarded_click with value1 2 on Hidden.
     */
    private var clicks = 0

    fun start(placement: String, callback: SayKitRewardedClosedCallback?) {
        this.placement = placement
        this.callback = callback
        rewarded = false
        clicks = 0
    }

    override suspend fun emit(value: AdRewardedEvent) {
        val loader = MaxMediationWrapper.adRewardedLoader
        when (val event = value) {
            is AdRewardedEvent.Loaded -> Unit

            is AdRewardedEvent.LoadFailed -> AdsManager.coroutineScopeLogic.launch {
                // Launched in coroutineScopeLogic, so emit returns at once and the wait does not
                // hold up later events.
                delay(30.seconds)
                loader.load()
            }

            is AdRewardedEvent.Clicked -> clicks++

            is AdRewardedEvent.UserRewarded -> {
                rewarded = true
                AdsManager.eventsTracker.track(
                    event = "rewarded_received",
                    text1 = event.ad.toText(floor = event.floor, floorExtra = event.floorExtra),
                    text2 = placement,
                )
            }

            is AdRewardedEvent.Displayed -> {
                val ad = event.ad
                val revenue = ad.revenue.toFloat()
                AdsManager.eventsTracker.track(
                    event = "rewarded_imp",
                    text1 = ad.toText(floor = event.floor, floorExtra = event.floorExtra),
                    text2 = placement,
                )
                // "r" marks a rewarded impression in the impression log; the time is in Unix
                // seconds.
                AdsManager.saveNewImpression(type = "r", time = SKUtils.currentTimestamp, revenue = revenue)
                // Starts this placement's skip time for isPlacementOpen.
                AdsManager.updateImpression(placement = placement)
                // Zero revenue is not sent to Firebase.
                if (revenue > 0f) {
                    ExternalEventManager.TrackFirebaseAdImpressionEvent(ad.networkName, ad.adUnitId, ad.format.label, revenue)
                }
                AdsManager.callRewardedDisplayedCallback(ad.toDisplayedJson())
                // The rewarded loader has no revenue event of its own: the revenue is known once displayed.
                AdsManager.callRewardedRevenuePaidCallback(ad.toRevenuePaidJson())
                AdsManager.adInterstitialLostTracker.rewardedShown()
            }

            is AdRewardedEvent.DisplayFailed -> {
                // Clears the showing type so the next show can pass the availability checks.
                AdsManager._showingAdType = AdType.None
                // The callback always gets false here, even if UserRewarded came first.
                AdsManager.callRewardedClosedCallback(false, callback)
                // Loads again at once, unlike LoadFailed, which waits 30 seconds.
                loader.load()
            }

            is AdRewardedEvent.Hidden -> {
                val ad = event.ad
                val data = ad.toText(floor = event.floor, floorExtra = event.floorExtra)
                AdsManager._showingAdType = AdType.None
                if (clicks > 0) {
                    AdsManager.eventsTracker.track(event = "rewarded_click", value1 = clicks, text1 = data)
                }
                // Unix seconds since showRewarded stamped the start, e.g. 100 and 130 give 30.
                val showTime = SKUtils.currentTimestamp - AdsManager._lastRewardedShowTimestamp
                AdsManager.eventsTracker.track(
                    event = "rewarded_close",
                    value1 = showTime,
                    value2 = if (rewarded) 1 else 0,
                    text1 = data,
                )
                UserStateService.AddAdSpent(showTime)
                // Success is whether UserRewarded arrived during this show.
                AdsManager.callRewardedClosedCallback(rewarded, callback)
                AdsManager.callAdShownCallback("Rewarded", AdsManager.currentDateTime.value, ad.networkName, ad.creativeId.getOrEmpty())
                loader.load()
            }
        }
    }
}
