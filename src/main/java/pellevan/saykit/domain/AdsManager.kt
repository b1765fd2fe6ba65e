package pellevan.saykit.domain

import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitAdShownCallback
import pellevan.saykit.SayKitBannerDisplayedCallback
import pellevan.saykit.SayKitBannerRevenuePaidCallback
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitInterstitialDisplayedCallback
import pellevan.saykit.SayKitInterstitialRevenuePaidCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitRewardedDisplayedCallback
import pellevan.saykit.SayKitRewardedRevenuePaidCallback
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.BannerRevenueNotifier
import pellevan.saykit.coroutines.InterstitialClosedNotifier
import pellevan.saykit.coroutines.InterstitialDisplayedNotifier
import pellevan.saykit.coroutines.InterstitialEventsCollectorJob
import pellevan.saykit.coroutines.RewardedEventCollector
import pellevan.saykit.coroutines.SaveImpressionLambda
import pellevan.saykit.coroutines.collectInterstitialForRewardedEvents
import pellevan.saykit.data.AdType
import pellevan.saykit.data.ImpressionObject
import pellevan.saykit.feature.remote_config.AdsPlacement
import pellevan.saykit.util.callGameCallback

/**
 * The game's fullscreen ads and banner: whether an ad can be shown at a placement, the shows and
 * the game's ad callbacks. The placement rules come from the remote config's default ads group.
 */
object AdsManager {
    val logger by ServiceLocator.logger
    val eventsTracker by ServiceLocator.eventsTracker
    val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    val currentDateTime by ServiceLocator.currentDateTime
    val liveUpdatesManager by ServiceLocator.liveUpdatesManager
    val adInterstitialLostTracker by ServiceLocator.adInterstitialLostTracker
    val adInterstitialLoader by ServiceLocator.adInterstitialLoader
    val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val adRewardedLoader by ServiceLocator.adRewardedLoader
    private val adBannerManager by ServiceLocator.adBannerManager
    private val context by ServiceLocator.context
    private val coroutineContexts by ServiceLocator.coroutineContexts
    private val remoteConfigManager by ServiceLocator.remoteConfigManager
    private val storage by ServiceLocator.storage
    private val playingTimeManager by ServiceLocator.playingTimeManager

    // The loaded interstitial and the show state, written by the show collectors as well
    @Volatile
    var interstitialAd: MaxAd? = null
    var interstitialFloor: Float? = null
    var interstitialFloorExtra: List<String>? = null

    @Volatile
    var _showingAdType: AdType = AdType.None

    /** Unix seconds of the last interstitial display or close; the skip time runs from it. */
    var lastIntersititalShowedAt: Int = 0

    /** Unix seconds of the last show start of each kind; the close measures the show from it. */
    var _lastInterstitialShowTimestamp: Int = 0
    var _lastRewardedShowTimestamp: Int = 0

    /** Unix seconds of each placement's last impression. */
    private val placementShowedAt = ConcurrentHashMap<String, Int>()
    private var fetchJob: Job? = null
    @Volatile
    private var bannerWanted = false

    /** Completed by PostIdfaAction once the mediation SDK is up. */
    internal val initialization = CompletableDeferred<Unit>()

    var interstitialDisplayedCallback: SayKitInterstitialDisplayedCallback? = null
        private set
    var interstitialRevenuePaidCallback: SayKitInterstitialRevenuePaidCallback? = null
        private set
    var rewardedDisplayedCallback: SayKitRewardedDisplayedCallback? = null
        private set
    var rewardedRevenuePaidCallback: SayKitRewardedRevenuePaidCallback? = null
        private set
    var adShownCallback: SayKitAdShownCallback? = null
        private set
    var bannerDisplayedCallback: SayKitBannerDisplayedCallback? = null
        private set
    var bannerRevenuePaidCallback: SayKitBannerRevenuePaidCallback? = null
        private set

    suspend fun waitInitialization() = initialization.await()

    // Availability

    /** Interstitials are in use: the SDK is up with an interstitial unit and the player is not premium. */
    val interstitialAvailable: Boolean
        get() = MaxMediationWrapper.appLovinSdk != null && MaxMediationWrapper.interstitialAdId != null &&
            !storage.premiums.value

    val hasInterstitial: Boolean get() = interstitialAd != null

    private fun findPlacement(place: String): AdsPlacement? =
        remoteConfigManager.remoteConfig.findDefaultAdsGroup()?.placements?.find { it.name == place }

    /** Open unless the config turns it off or its skip time since its last impression still runs. */
    private fun isPlacementOpen(place: String): Boolean {
        val placement = findPlacement(place) ?: return true
        val sinceLast = SKUtils.currentTimestamp - (placementShowedAt[place] ?: 0)
        return placement.disabled == 0 && sinceLast >= placement.skip_after
    }

    fun isInterstitialAvailable(place: String): Boolean {
        val skip = remoteConfigManager.remoteConfig.findDefaultAdsGroup()?.skip_after_interstitial ?: 0
        return interstitialAvailable && hasInterstitial && _showingAdType == AdType.None &&
            isPlacementOpen(place) && SKUtils.currentTimestamp - lastIntersititalShowedAt >= skip &&
            playingTimeManager.value.inWholeSeconds >= (liveUpdatesManager.minPlayingTime ?: 0)
    }

    fun IsInterstitialWithCustomPopup(place: String): Boolean = findPlacement(place)?.custom_popup == 1

    fun isRewardedPlacementAvailable(place: String): Boolean = isPlacementOpen(place)

    fun isRewardedAvailable(place: String): Boolean =
        _showingAdType == AdType.None && isRewardedPlacementAvailable(place) &&
            (adRewardedLoader.hasAd || canShowInterstitialForReward(place))

    private fun canShowInterstitialForReward(place: String): Boolean =
        findPlacement(place)?.interstitial_fallback == 1 && hasInterstitial

    // Shows

    /** Shows the loaded interstitial; false when none can be shown at [placementName]. */
    fun showInterstitial(placementName: String, callback: SayKitInterstitialClosedCallback?): Boolean {
        if (!isInterstitialAvailable(placementName)) return false
        showInterstitialAd { InterstitialEventsCollectorJob(Ref.IntRef(), callback, placementName).start(it) }
        return true
    }

    /**
     * Shows the loaded rewarded ad, or an interstitial where the placement allows it; false when
     * neither can be shown.
     */
    fun showRewarded(placementName: String, callback: SayKitRewardedClosedCallback?): Boolean {
        if (!isRewardedAvailable(placementName)) return false
        _lastRewardedShowTimestamp = SKUtils.currentTimestamp
        if (adRewardedLoader.hasAd) {
            _showingAdType = AdType.Rewarded
            RewardedEventCollector.start(placementName, callback)
            adRewardedLoader.show()
        } else {
            showInterstitialAd { collectInterstitialForRewardedEvents(callback, Ref.IntRef(), it, placementName) }
        }
        return true
    }

    /** Shows the interstitial while [collect] handles its events until it cancels the scope. */
    private fun showInterstitialAd(collect: suspend (CoroutineScope) -> Unit) {
        _showingAdType = AdType.Interstitial
        _lastInterstitialShowTimestamp = SKUtils.currentTimestamp
        // Undispatched, so the collector listens before the show starts.
        coroutineScopeLogic.launch(start = CoroutineStart.UNDISPATCHED) { collect(this) }
        adInterstitialLoader.show()
    }

    /** Loads the next interstitial unless one is loaded or loading; a load without fill is retried. */
    fun fetchInterstitial() {
        if (MaxMediationWrapper.interstitialAdId == null || interstitialAd != null || fetchJob?.isActive == true) return
        fetchJob = coroutineScopeLogic.launch {
            while (true) {
                val ad = adInterstitialLoader.load()
                if (ad != null) {
                    interstitialFloor = adInterstitialLoader.floor
                    interstitialFloorExtra = adInterstitialLoader.floorExtra
                    interstitialAd = ad
                    return@launch
                }
                delay(30.seconds)
            }
        }
    }

    fun saveNewImpression(type: String, time: Int, revenue: Float) {
        coroutineScopeLogic.launch { SaveImpressionLambda(ImpressionObject(type, time), revenue).invoke() }
    }

    /** Starts the placement's skip time. */
    fun updateImpression(placement: String) {
        placementShowedAt[placement] = SKUtils.currentTimestamp
    }

    suspend fun showMediationDebugger() = withContext(coroutineContexts.ui) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    // Banner

    /** byGame: the game's own request, which is kept; otherwise the banner returns only if the game wants it. */
    fun ShowBanner(byGame: Boolean) {
        if (byGame) bannerWanted = true
        if (bannerWanted && !storage.premiums.value) adBannerManager.show()
    }

    fun HideBanner(byGame: Boolean) {
        if (byGame) bannerWanted = false
        adBannerManager.hide()
    }

    fun getBackgroundBannerSize(): Int = adBannerManager.size

    // Callbacks

    fun setInterstitialDisplayedCallback(callback: SayKitInterstitialDisplayedCallback) {
        interstitialDisplayedCallback = callback
    }

    fun setInterstitialRevenuePaidCallback(callback: SayKitInterstitialRevenuePaidCallback) {
        interstitialRevenuePaidCallback = callback
    }

    fun setRewardedDisplayedCallback(callback: SayKitRewardedDisplayedCallback) {
        rewardedDisplayedCallback = callback
    }

    fun setRewardedRevenuePaidCallback(callback: SayKitRewardedRevenuePaidCallback) {
        rewardedRevenuePaidCallback = callback
    }

    fun setAdShownCallback(callback: SayKitAdShownCallback) {
        adShownCallback = callback
    }

    fun setBannerDisplayedCallback(callback: SayKitBannerDisplayedCallback) {
        bannerDisplayedCallback = callback
    }

    fun setBannerRevenuePaidCallback(callback: SayKitBannerRevenuePaidCallback) {
        bannerRevenuePaidCallback = callback
    }

    suspend fun callInterstitialClosedCallback(callback: SayKitInterstitialClosedCallback?) {
        withContext(coroutineContexts.work) { InterstitialClosedNotifier(callback, "interstitialClosed").invoke() }
    }

    suspend fun callInterstitialDisplayedCallback(json: String) {
        withContext(coroutineContexts.work) { InterstitialDisplayedNotifier(json, "interstitialDisplayed").invoke() }
    }

    suspend fun callBannerRevenuePaidCallback(json: String) {
        withContext(coroutineContexts.work) { BannerRevenueNotifier(json, "bannerRevenuePaid").invoke() }
    }

    suspend fun callInterstitialRevenuePaidCallback(json: String) =
        callGameCallback("interstitialRevenuePaid") { interstitialRevenuePaidCallback?.invoke(json) }

    suspend fun callRewardedClosedCallback(success: Boolean, callback: SayKitRewardedClosedCallback?) =
        callGameCallback("rewardedClosed") { callback?.invoke(success) }

    suspend fun callRewardedDisplayedCallback(json: String) =
        callGameCallback("rewardedDisplayed") { rewardedDisplayedCallback?.invoke(json) }

    suspend fun callRewardedRevenuePaidCallback(json: String) =
        callGameCallback("rewardedRevenuePaid") { rewardedRevenuePaidCallback?.invoke(json) }

    suspend fun callAdShownCallback(adType: String, dateTime: String, network: String, creativeId: String) =
        callGameCallback("adShown") { adShownCallback?.invoke(adType, dateTime, network, creativeId) }

    suspend fun callBannerDisplayedCallback(json: String) =
        callGameCallback("bannerDisplayed") { bannerDisplayedCallback?.invoke(json) }
}
