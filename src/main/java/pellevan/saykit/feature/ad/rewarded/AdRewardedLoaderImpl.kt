/*
 * Loads and shows rewarded ads across one or more AppLovin MAX ad units, running a waterfall over
 * floor prices and units. initIfNeeded creates one MaxRewardedAd per id once and attaches a single
 * listener that feeds a channelFlow, collected into events. load resets the state and calls
 * loadNext; on each failure the listener calls loadNext again until every option is used. The
 * mutable fields index, currentFloor, currentFloorIndex and loadingStartTime are shared between
 * loadNext and the listener callbacks, which stamp each event with the current floor.
 */
package pellevan.saykit.feature.ad.rewarded

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.google.gson.JsonObject

import kotlin.time.Duration
import kotlin.time.Duration.Companion.ZERO

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach

import pellevan.saykit.feature.ad.amazon.AdAmazonData
import pellevan.saykit.util.CurrentActivity
import pellevan.saykit.util.getAsBoolean
import pellevan.saykit.util.putProperty
import pellevan.saykit.util.suspendLaunch
import pellevan.shared.util.getAsString

internal class AdRewardedLoaderImpl(
    dependencies: AdRewardedLoader.Dependencies,
) : AdRewardedLoader,
    AdRewardedLoader.Dependencies by dependencies {
    /**
     * No replay, so events emitted while nothing collects are dropped.
     */
    override val events: MutableSharedFlow<AdRewardedEvent> = MutableSharedFlow()

    private var initialized: Boolean = false

    /**
     * Empty until initIfNeeded has obtained an activity; until then loadNext returns without
     * loading and hasAd is false.
     */
    private var loaders: List<MaxRewardedAd> = emptyList()
    /**
     * Consumed from the front by loadNext, one floor per attempt on the first unit.
     */
    private var floors: MutableList<Float> = mutableListOf()
    private var floorExtra: List<String>? = null

    /**
     * Position in loaders of the unit now loading; stays 0 while floors remain.
     */
    private var index: Int = 0
    private var currentFloor: Float? = null
    private var currentFloorIndex: Int? = null
    private var loadingStartTime: Duration = ZERO

    override val hasAd: Boolean get() = loaders.any { it.isReady }

    private fun createListener(scope: ProducerScope<AdRewardedEvent>,
                               loaders: List<MaxRewardedAd>): MaxRewardedAdListener
    {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                scope.trySend(AdRewardedEvent.Loaded(ad, currentFloor, floorExtra))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                if (!remoteConfigManager.remoteConfig.runtime.disable_no_fill_events.getAsBoolean()) {
                    // Only error codes -5001 and 204 are tracked here, and only unless
                    // disable_no_fill_events is set.
                    if (error.code == -5001 || error.code == 204) {
                        eventsTracker.track(
                            event = "rewarded_no_fill",
                            value1 = currentFloorIndex ?: 0,
                            text1 = error.code.toString(),
                            text2 = createInfoJson(adUnitId, currentFloor, floorExtra),
                        )
                    }
                }

                // Example with two units and floors [2.0, 1.0]: unit 0 is tried at 2.0 and then at
                // 1.0 with index still 0; once floors is empty, index moves to 1 for an attempt
                // without a floor, and that failure ends the waterfall.
                if (index + 1 < loaders.size) {
                    if (floors.isNullOrEmpty()) index++
                    loadNext()
                } else {
                    // Resetting index here lets the next load start from the first unit again.
                    index = 0
                    val loadingTime = timeDiffer.getDiff(loadingStartTime)
                    eventsTracker.track(
                        "rewarded_error",
                        value1 = loadingTime.inWholeSeconds.toInt(),
                        text1 = error.toString()
                    )
                    scope.trySend(AdRewardedEvent.LoadFailed(error))
                }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                scope.trySend(AdRewardedEvent.Displayed(ad, currentFloor, floorExtra))
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                scope.trySend(AdRewardedEvent.DisplayFailed(error, ad, currentFloor, floorExtra))
            }

            override fun onAdClicked(ad: MaxAd) {
                scope.trySend(AdRewardedEvent.Clicked(ad))
            }

            override fun onAdHidden(ad: MaxAd) {
                scope.trySend(AdRewardedEvent.Hidden(ad, currentFloor, floorExtra))
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                scope.trySend(AdRewardedEvent.UserRewarded(ad, currentFloor, floorExtra))
            }

            @Deprecated("")
            override fun onRewardedVideoStarted(ad: MaxAd) = Unit

            @Deprecated("")
            override fun onRewardedVideoCompleted(ad: MaxAd) = Unit
        }
    }

    /**
     * Every unit shares one listener, so events from all units arrive on one channel; onEach adds
     * analytics for show failures and successful loads before the events are passed on.
     */
    private fun createEventsFlow(loaders: List<MaxRewardedAd>): Flow<AdRewardedEvent> {
        return channelFlow {
            val listener = createListener(this, loaders)
            loaders.forEach { it.setListener(listener) }
            awaitClose()
        }
            .onEach { event ->
                when (event) {
                    is AdRewardedEvent.Clicked -> Unit
                    is AdRewardedEvent.DisplayFailed -> {
                        eventsTracker.track(
                            event = "rewarded_show_error",
                            value1 = currentFloorIndex ?: 0,
                            text1 = event.error.code.toString(),
                            text2 = createInfoJson(event.ad.adUnitId, event.floor, event.floorExtra),
                        )
                    }
                    is AdRewardedEvent.Displayed -> Unit
                    is AdRewardedEvent.Hidden -> Unit
                    is AdRewardedEvent.LoadFailed -> Unit
                    is AdRewardedEvent.Loaded -> {
                        // Measured from the latest loadNext, so this is the time of the successful
                        // attempt only, not of the whole waterfall.
                        val loadingTime = timeDiffer.getDiff(loadingStartTime)
                        eventsTracker.track(
                            "rewarded_loaded",
                            value1 = loadingTime.inWholeSeconds.toInt(),
                            text2 = createInfoJson(event.ad.adUnitId, event.floor, event.floorExtra),
                        )
                    }
                    is AdRewardedEvent.UserRewarded -> Unit
                }
            }
    }

    private fun createInfoJson(adUnitId: String, floor: Float?, floorExtra: List<String>?): String {
        val json = JsonObject()
        json.putProperty("ad_unit", adUnitId)
        json.putProperty("floor", floor)
        json.putProperty("floor_extra", floorExtra)
        return json.toString()
    }

    /**
     * With a single unit the parameter is left unset.
     */
    private fun setAutoRetry() {
        if (loaders.size > 1) {
            loaders.forEach { it.setExtraParameter("disable_auto_retries", "true") }
        }
    }

    override suspend fun initIfNeeded(
        appLovinSdk: AppLovinSdk?,
        amazonAdId: String?,
        maxAdIds: List<String>?
    ) {
        logger.logDebug("[AdRewardedLoader][initIfNeeded] amazonAdId=$amazonAdId, maxAdIds=$maxAdIds")
        if (appLovinSdk == null) return
        if (maxAdIds.isNullOrEmpty()) return
        // The flag is set before waiting for an activity, so a concurrent second call returns
        // instead of creating duplicate instances.
        if (initialized) return
        initialized = true

        val activity = CurrentActivity.waitActivity()
        loaders = maxAdIds.map { MaxRewardedAd.getInstance(it, appLovinSdk, activity) }

        // Collection starts before the Amazon request, so listener events are forwarded as soon as
        // loading can happen.
        suspendLaunch {
            createEventsFlow(loaders).collect(events)
        }

        if (amazonAdId == null) {
            setAutoRetry()
            return
        }

        // The Amazon result, success or error, is attached once at init to every unit as a local
        // extra parameter.
        when (val response = adAmazonManager.loadRewarded(amazonAdId)) {
            is AdAmazonData.Error -> loaders.forEach { it.setLocalExtraParameter("amazon_ad_error", response.error) }
            is AdAmazonData.Success -> loaders.forEach { it.setLocalExtraParameter("amazon_ad_response", response.response) }
        }

        setAutoRetry()
    }

    override fun load() {
        // Takes a fresh copy of the live-update floors, so each load restarts the floor sequence
        // from the first floor.
        floors = liveUpdatesManager.rewardedFloors?.toMutableList() ?: mutableListOf()
        floorExtra = liveUpdatesManager.rewardedFloorExtra
        currentFloor = null
        currentFloorIndex = null

        index = 0
        loadNext()
    }

    private fun loadNext() {
        val loader = loaders.getOrNull(index) ?: return
        // Floors apply only to the first unit and only when there are several units.
        // currentFloorIndex counts from 0 upward per floor used, and becomes null when the floors
        // run out or a later unit loads.
        if (index == 0 && loaders.size > 1) {
            val floor = floors.removeFirstOrNull()
            currentFloor = floor
            if (floor == null) currentFloorIndex = null
            else {
                currentFloorIndex = currentFloorIndex
                    ?.let { it + 1 }
                    ?: 0
                loader.setExtraParameter("jC7Fp", floor.getAsString())
            }
        } else {
            currentFloor = null
            currentFloorIndex = null
        }
        loadingStartTime = currentDuration.value
        loader.loadAd()
    }

    override fun show() {
        // Shows the first ready unit in list order; if none is ready, nothing happens.
        loaders
            .firstOrNull { it.isReady }
            ?.showAd()
    }
}
