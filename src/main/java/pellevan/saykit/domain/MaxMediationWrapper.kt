package pellevan.saykit.domain

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.gson.JsonObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import pellevan.saykit.ServiceLocator
import pellevan.saykit.coroutines.RewardedAdPreloader
import pellevan.saykit.coroutines.RewardedEventsCollector
import pellevan.saykit.coroutines.collectBannerEvents
import pellevan.saykit.util.putProperty

/** The ad as JSON text for events, with the floor it was loaded at; rewarded marks an ad shown for a reward. */
fun MaxAd.toText(rewarded: Boolean = false, floor: Float? = null, floorExtra: List<String>? = null): String =
    toJson(withRevenue = true).apply {
        if (rewarded) putProperty("rewarded", true)
        putProperty("floor", floor)
        putProperty("floor_extra", floorExtra)
    }.toString()

/** The ad for the game's displayed callbacks. */
fun MaxAd.toDisplayedJson(): String = toJson(withRevenue = false).toString()

/** The ad with its revenue, for the game's revenue callbacks. */
fun MaxAd.toRevenuePaidJson(): String = toJson(withRevenue = true).toString()

fun MaxError.toText(): String = JsonObject().apply {
    putProperty("code", code)
    putProperty("message", message)
}.toString()

private fun MaxAd.toJson(withRevenue: Boolean) = JsonObject().apply {
    putProperty("ad_unit_id", adUnitId)
    putProperty("format", format.label)
    putProperty("network_name", networkName)
    putProperty("creative_id", creativeId)
    if (withRevenue) putProperty("revenue", revenue)
}

/**
 * The mediation SDK: its start with the player's consent, the ad unit ids and the ad loaders. Each
 * id comes from the remote config's ads settings, else from the game manifest's meta-data.
 */
object MaxMediationWrapper {
    val eventsTracker by ServiceLocator.eventsTracker
    val adInterstitialLoader by ServiceLocator.adInterstitialLoader
    val adRewardedLoader by ServiceLocator.adRewardedLoader
    val adBannerManager by ServiceLocator.adBannerManager
    private val consentManager by ServiceLocator.consentManager
    private val context by ServiceLocator.context
    private val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    private val manifestParameters by ServiceLocator.manifestParameters
    private val remoteConfigManager by ServiceLocator.remoteConfigManager

    /** Null until the SDK has started. */
    var appLovinSdk: AppLovinSdk? = null
        private set
    var interstitialAdId: String? = null
        private set
    var amazonRewardedAdId: String? = null
        private set
    var maxRewardedAdIds: List<String>? = null
        private set

    /** Starts the SDK with the consent given, then the interstitial loader and the event collectors. */
    suspend fun init() {
        AppLovinPrivacySettings.setHasUserConsent(consentManager.getGranted(), context)
        val sdk = AppLovinSdk.getInstance(context)
        suspendCoroutine { continuation -> sdk.initializeSdk { continuation.resume(Unit) } }
        val settings = remoteConfigManager.remoteConfig.ads_settings
        interstitialAdId = settings.maxsdk_interstitial_id ?: manifestParameters.getString("saykit_max_interstitial_id")
        maxRewardedAdIds = settings.maxsdk_rewarded_ids
            ?: manifestParameters.getString("saykit_max_rewarded_id")?.let(::listOf)
        amazonRewardedAdId = settings.amazon_rewarded_id ?: manifestParameters.getString("saykit_amazon_rewarded_id")
        adInterstitialLoader.initIfNeeded(sdk, interstitialAdId)
        coroutineScopeLogic.launch { collectBannerEvents() }
        coroutineScopeLogic.launch { RewardedEventsCollector().invoke() }
        appLovinSdk = sdk
    }

    /** Starts loading every kind of ad. */
    suspend fun startAds() {
        val sdk = appLovinSdk ?: return
        AdsManager.fetchInterstitial()
        RewardedAdPreloader().preload()
        val settings = remoteConfigManager.remoteConfig.ads_settings
        adBannerManager.start(
            sdk,
            webAdUnitId = settings.maxsdk_banner_id ?: manifestParameters.getString("saykit_max_banner_id"),
            nativeAdUnitId = settings.maxsdk_native_banner_id
                ?: manifestParameters.getString("saykit_max_native_banner_id"),
        )
    }

    suspend fun OnBannerDisplayed(duration: Int, attempts: Int, ad: MaxAd, type: String) {
        val revenue = ad.revenue.toFloat()
        eventsTracker.track("banner_imp", value1 = duration, value2 = attempts, text1 = toText(ad), text2 = type)
        AdsManager.saveNewImpression(type = "b", time = SKUtils.currentTimestamp, revenue = revenue)
        if (revenue > 0f) {
            ExternalEventManager.TrackFirebaseAdImpressionEvent(ad.networkName, ad.adUnitId, ad.format.label, revenue)
        }
        AdsManager.callBannerDisplayedCallback(ad.toDisplayedJson())
    }

    fun OnBannerClicked(ad: MaxAd, type: String) {
        eventsTracker.track("banner_click", text1 = toText(ad), text2 = type)
    }

    suspend fun onBannerRevenuePaid(ad: MaxAd) {
        AdsManager.callBannerRevenuePaidCallback(ad.toRevenuePaidJson())
    }

    fun toText(ad: MaxAd): String = ad.toText()
}
