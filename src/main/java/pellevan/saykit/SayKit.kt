package pellevan.saykit

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.LifecycleOwner
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.CurrentSession
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.Initializer
import pellevan.saykit.common.LocalConfig
import pellevan.saykit.common.MemoryInfo
import pellevan.saykit.common.MemoryTracker
import pellevan.saykit.common.PlayerId
import pellevan.saykit.common.PowerTracker
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.common.Storage
import pellevan.saykit.common.UserId
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.AnalyticsEvent
import pellevan.saykit.domain.NotificationManager
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.feature.consent.ConsentManager
import pellevan.saykit.feature.google_play_subscriptions.GooglePlaySubscriptions
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.live_requests.LiveRequestsManager
import pellevan.saykit.feature.localization.LocalizationManager
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.purchase.checker.PurchaseChecker
import pellevan.saykit.feature.rate_app.RateAppManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.say_catalogue.SayCatalogueManager
import pellevan.saykit.feature.support_page.SupportPage
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.util.CurrentActivity
import pellevan.shared.common.AppInfo
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.getOrEmpty

@Suppress("TooManyFunctions")
public object SayKit {
    /**
     * Initializes the service locator with the activity's application and stores the activity
     * as the current one.
     *
     * @param activity current activity
     * @see [SayKitConfig]
     * @see [Activity]
     */
    @JvmStatic
    public fun <T> attachActivity(activity: T?)
        where T : Activity, T : ActivityResultRegistryOwner,
              T : LifecycleOwner {
        // The parameter is nullable so Java callers get this explicit IllegalArgumentException
        // rather than a generated null check. The type bound requires an Activity that is also an
        // ActivityResultRegistryOwner and a LifecycleOwner, which any androidx ComponentActivity
        // is.
        if (activity == null)
            throw IllegalArgumentException("activity is null")
        // ServiceLocator.init runs before CurrentActivity.update, so the locator already holds the
        // application by the time the activity becomes current.
        ServiceLocator.init(activity.application)
        CurrentActivity.update(activity)
    }

    @JvmStatic
    public fun checkInAppProduct(json: String, callback: SayKitInAppProductCallback) {
        // The check result reaches the caller only through callback. This method returns before
        // the launched job completes.
        coroutineScopeLogic.launch {
            purchaseChecker.check(json, callback)
        }
    }

    @JvmStatic
    public fun disablePremium() {
        // The write runs in a launched coroutine, so isPremium read right after this returns may
        // still give the previous value.
        coroutineScopeLogic.launch {
            storage.updatePremium(false)
        }
    }

    @JvmStatic
    public fun enablePremium() {
        // As with disablePremium, a following isPremium call is not guaranteed to see this change
        // yet.
        coroutineScopeLogic.launch {
            storage.updatePremium(true)
        }
    }

    /**
     * Returns background banner size.
     */
    @JvmStatic
    public fun getBackgroundBannerSize(): Int = SKManager.getBackgroundBannerSize()

    /**
     * Returns current language
     *
     * @return current [SayKitLanguage]
     */
    @JvmStatic
    public fun getCurrentLanguage(): SayKitLanguage = languageManager.currentLanguage

    /**
     * Returns free memory.
     */
    @JvmStatic
    public fun getFreeMemory(): Int = memoryInfo.free

    /**
     * Returns game settings of the remote config in Json format
     *
     * @return String configuration
     */
    @JvmStatic
    public fun getGameSettingsJson(): String = remoteConfigManager.getRemoteConfig().gameSettingsJson

    /**
     * Returns current GDPR permission status. This result will be valid only when
     * SayKitInitState.Done state has been reached
     *
     * @return true if granted, false if not granted or initialization is not done
     */
    @JvmStatic
    public fun getGdprStatus(): Boolean =
        initializer.state == SayKitInitState.Done && consentManager.getGranted()

    /**
     * Get current [SayKitInitState].
     *
     * @return [SayKitInitState]
     */
    @JvmStatic
    public fun getInitState(): SayKitInitState = initializer.state

    /** Returns localization for the specified key, filled with the optional values. */
    @JvmStatic
    public fun getLocalization(
        key: String?,
        val1: String? = null,
        val2: String? = null,
        val3: String? = null,
        val4: String? = null,
        val5: String? = null,
    ): SayKitLocalization =
        localizationManager.getLocalization(key = key.getOrEmpty(), val1, val2, val3, val4, val5)

    /**
     * Returns notification token
     */
    @JvmStatic
    public fun getNotificationToken(): String? = NotificationManager.getNotificationToken()

    /**
     * Returns playing time
     *
     * @return playing time in whole seconds
     */
    @JvmStatic
    public fun getPlayingTime(): Int = playingTimeManager.value.inWholeSeconds.toInt()

    /**
     * @return string containing policy page web url
     */
    @JvmStatic
    public fun getPrivacyPolicyLink(): String = PlatformManager.GetPrivacyPolicyLink()

    /**
     * Returns RateApp popup status
     */
    @JvmStatic
    public fun getRateAppStatus(): Boolean = rateAppManager.getStatus()

    /**
     * Returns remote config cache path
     */
    @JvmStatic
    public fun getRemoteConfigPath(): String = remoteConfigManager.getCachePath()

    /**
     * Returns config request timestamp
     */
    @JvmStatic
    public fun getRequestConfigTimestamp(): Int = SKManager.GetRequestConfigTimestamp()

    /**
     * Returns current session ID
     *
     * @return session ID
     */
    @JvmStatic
    public fun getSessionId(): String = currentSession.value

    /**
     * Returns subscription expiration timestamp
     */
    @JvmStatic
    public fun getSubscriptionExpirationTimestamp(): Int = SKManager.GetSubscriptionExpirationTimestamp()

    /**
     * Returns total memory.
     */
    @JvmStatic
    public fun getTotalMemory(): Int = memoryInfo.total

    /** Returns whether localization for specified key exists. */
    @JvmStatic
    public fun hasLocalization(key: String?): Boolean =
        localizationManager.hasLocalization(key = key.getOrEmpty())

    /**
     * Hides the banner
     */
    @JvmStatic
    public fun hideBanner() {
        SKManager.HideBanner(true)
    }

    /**
     * Start or continue initialization process with [SayKitConfig]
     *
     * @param config    filled config
     * @param environmentParams optional environment parameters
     * @see [SayKitConfig]
     * @see [SayKitInitState]
     */
    @JvmStatic
    public fun initIfNeeded(config: SayKitConfig?, environmentParams: String? = null) {
        // As in attachActivity, null is rejected with an exception rather than ignored.
        if (config == null)
            throw IllegalArgumentException("config is null")
        // This is read on the calling thread before the launch. The value handed to Initializer
        // therefore marks when the host called this method, not when the coroutine got to run.
        val duration = currentDuration.value
        // Every call launches a new job. Whether a repeated call does any work is decided by
        // Initializer.initFromGameStart.
        coroutineScopeLogic.launch {
            initializer.initFromGameStart(config, environmentParams, duration)
        }
    }

    /**
     * Initializes the shared module with the given activity.
     *
     * @param activity current activity
     */
    @JvmStatic
    public fun initSharedModule(activity: Activity?) {
        if (activity == null)
            throw IllegalArgumentException("activity is null")
        // The shared module is set up from the activity given here. This call does not go through
        // ServiceLocator or CurrentActivity.
        pellevan.shared.util.initSharedModule(activity)
    }

    @JvmStatic
    public fun isFacebookSdkInitialized(): Boolean {
        return facebookSdkWrapper.isInitialized()
    }

    /**
     * Both GDPR queries return false until the init state is Done, whatever ConsentManager holds,
     * because && skips the consent lookup.
     */
    @JvmStatic
    public fun isGdprApplicable(): Boolean =
        initializer.state == SayKitInitState.Done && consentManager.getAvailable()

    /**
     * Check interstitial availability by the placement name.
     *
     * @param place The name of the placement for which to check ad availability.
     */
    @JvmStatic
    public fun isInterstitialAvailable(place: String): Boolean {
        // Ad availability is asked of AdsManager directly, on the caller's thread.
        return AdsManager.isInterstitialAvailable(place)
    }

    @JvmStatic
    public fun isInterstitialWithCustomPopup(place: String): Boolean {
        return AdsManager.IsInterstitialWithCustomPopup(place)
    }

    /**
     * Returns current premium status
     *
     * @return enabled status
     */
    @JvmStatic
    public fun isPremium(): Boolean = storage.premiums.value

    /**
     * Check rewarded availability by the placement name.
     *
     * @param place The name of the placement for which to check ad availability.
     */
    @JvmStatic
    public fun isRewardedAvailable(place: String): Boolean {
        return AdsManager.isRewardedAvailable(place)
    }

    /**
     * Check rewarded placement availability by the placement name.
     *
     * @param place for which you want to check ad availability
     */
    @JvmStatic
    public fun isRewardedPlacementAvailable(place: String): Boolean =
        AdsManager.isRewardedPlacementAvailable(place)

    /**
     * Logs a message to Crashlytics
     *
     * @param message string message with info
     */
    @JvmStatic
    public fun logCrashlytics(message: String?) {
        SKManager.LogCrashlytics(message)
    }

    /**
     * Logs a throwable to Crashlytics
     *
     * @param throwable throwable to log
     */
    @JvmStatic
    public fun logCrashlyticsException(throwable: Throwable) {
        SKManager.LogCrashlyticsException(throwable)
    }

    /**
     * Facebook event
     *
     * @param name         Event name
     * @param valueToSum   Event value to sum
     * @param params       Bundle of custom parameters
     */
    @JvmStatic
    public fun logFacebookEvent(
        name: String?,
        valueToSum: Float = 0f,
        params: Bundle? = null
    ) {
        SKManager.LogFacebookEvent(name, valueToSum, params)
    }

    /**
     * Firebase Analytics event
     *
     * @param name         Event name
     * @param valueToSum   Event value to sum
     * @param params       Bundle of custom parameters
     */
    @JvmStatic
    public fun logFirebaseEvent(
        name: String?,
        valueToSum: Float = 0f,
        params: Bundle? = null
    ) {
        SKManager.LogFirebaseEvent(
            eventName = name,
            valueToSum = valueToSum,
            bundle = params
        )
    }

    @JvmStatic
    public fun openGooglePlaySubscriptionCenter(productId: String) {
        coroutineScopeLogic.launch {
            googlePlaySubscriptions.openSubscriptionCenter(productId)
        }
    }

    /** Opens the support page and returns the generated request id. */
    @JvmStatic
    public fun openSupportPage(extra: String? = null): String {
        // The id is generated on the caller's thread so it can be returned at once. The page opens
        // later in the coroutine under that same id.
        val id = UUID.randomUUID().toString()
        coroutineScopeLogic.launch {
            supportPage.open(id, extra)
        }
        return id
    }

    @JvmStatic
    public fun overrideLanguage(language: SayKitLanguage?) {
        // A null language is dropped silently here, unlike attachActivity and initIfNeeded, which
        // throw.
        if (language == null)
            return
        coroutineScopeLogic.launch {
            languageManager.overrideLanguage(language)
        }
    }

    /**
     * Requests remote config migration from the given source version
     *
     * @param sourceVersion version to migrate from
     */
    @JvmStatic
    public fun requestConfigMigration(sourceVersion: String) {
        coroutineScopeLogic.launch {
            remoteConfigManager.requestConfigMigration(sourceVersion)
        }
    }

    @JvmStatic
    public fun requestLiveServer(
        name: String,
        json: String,
        callback: SayKitRequestLiveServerCallback
    ) {
        coroutineScopeLogic.launch {
            // The reply reaches the caller only through callback. This method itself returns
            // nothing.
            liveRequestsManager.request(name, json, callback)
        }
    }

    @JvmStatic
    public fun requestNotificationToken() {
        coroutineScopeLogic.launch {
            NotificationManager.requestNotificationToken()
        }
    }

    @JvmStatic
    public fun requestRemoteConfigUpdate(): Boolean {
        // Unlike most calls here, this runs synchronously and returns RemoteConfigManager's answer
        // directly.
        return remoteConfigManager.requestManualConfigUpdate()
    }

    /**
     * Revokes GDPR consent once initialization is done
     */
    @JvmStatic
    public fun revokeGdprConsent() {
        // Before the Done state the call is dropped, not queued. A revoke made too early has no
        // effect and has to be repeated after init completes.
        if (initializer.state == SayKitInitState.Done) {
            coroutineScopeLogic.launch {
                consentManager.revoke()
            }
        }
    }

    /**
     * Sets a param into crashlytics
     *
     * @param key          name of the param
     * @param value        value of the param
     */
    @JvmStatic
    public fun setCrashlyticsParam(key: String, value: String? = null) {
        SKManager.SetCrashlyticsParam(key, value)
    }

    @JvmStatic
    public fun setExperimentDeviceId(value: String) {
        // The update is launched, so a read of the experiment device id right after this call may
        // still see the old value.
        coroutineScopeLogic.launch {
            experimentDeviceId.update(value)
        }
    }

    /**
     * Sets a Firebase user property
     *
     * @param key          name of the property
     * @param value        value of the property
     */
    @JvmStatic
    public fun setFirebaseUserProperty(key: String, value: String? = null) {
        SKManager.SetFirebaseUserProperty(key, value)
    }

    @JvmStatic
    public fun setPlayerId(value: String) {
        // The update is launched, so a read of the player id right after this call may still see
        // the old value.
        coroutineScopeLogic.launch {
            playerId.update(value)
        }
    }

    /**
     * Shows the banner
     */
    @JvmStatic
    public fun showBanner() {
        SKManager.ShowBanner(true)
    }

    /**
     * Shows custom Rate App popup
     *
     * @param rate rating value
     *
     * @return true if popup was shown, false otherwise
     */
    @JvmStatic
    public fun showCustomRateAppPopup(rate: Int = 0): Boolean {
        return rateAppManager.showCustom(rate)
    }

    /**
     * Show interstitial ad by the placement name.
     *
     * @param place The name of the placement for which to show interstitial.
     * @param callback optional callback called when the interstitial is closed
     * @return True if the ad was shown, false otherwise.
     */
    @JvmStatic
    public fun showInterstitial(
        place: String,
        callback: SayKitInterstitialClosedCallback? = null,
    ): Boolean = AdsManager.showInterstitial(
        placementName = place,
        callback = callback,
    )

    /**
     * Show interstitial ad by the placement name. The countdown is ignored.
     *
     * @param place The name of the placement for which to show interstitial.
     * @param countdown ignored
     * @param callback optional callback called when the interstitial is closed
     * @return True if the ad was shown, false otherwise.
     */
    @Suppress("UNUSED_PARAMETER")
    @Deprecated("Use showInterstitial without countdown")
    @JvmStatic
    public fun showInterstitialWithPopup(
        place: String,
        countdown: Int,
        callback: SayKitInterstitialClosedCallback? = null
    ): Boolean = showInterstitial(
        place = place,
        callback = callback
    )

    /** Shows RateApp popup */
    @JvmStatic
    public fun showRateAppPopup(): Boolean {
        return rateAppManager.show()
    }

    /**
     * Show rewarded ad by the placement name.
     *
     * @param place placement name
     * @param callback optional callback called when the rewarded ad is closed
     * @return True if the ad was shown, false otherwise.
     */
    @JvmStatic
    public fun showRewarded(
        place: String,
        callback: SayKitRewardedClosedCallback? = null
    ): Boolean = AdsManager.showRewarded(placementName = place, callback = callback)

    /**
     * Tracks application load duration
     */
    @JvmStatic
    public fun trackApplicationLoaded() {
        AnalyticsEvent.trackApplicationLoadDuration()
    }

    /**
     * Tracks available memory.
     */
    @JvmStatic
    public fun trackAvailableMemory() {
        coroutineScopeLogic.launch {
            memoryTracker.trackAvailableMemory()
        }
    }

    @JvmStatic
    public fun trackChunkCompleted(params: Map<String, Any>? = null) {
        SKManager.TrackChunkCompleted(params)
    }

    @JvmStatic
    public fun trackChunkFailed(params: Map<String, Any>? = null) {
        SKManager.TrackChunkFailed(params)
    }

    /**
     * Tracks chunk start
     *
     * @param name   chunk name
     * @param number chunk number
     * @param params optional params attached to the event
     */
    @JvmStatic
    public fun trackChunkStarted(
        name: String?,
        number: Int,
        params: Map<String, Any>? = null
    ) {
        SKManager.TrackChunkStarted(name, number, params)
    }

    /**
     * Tracks Clicks on UI Elements in your App
     *
     * @param screen   string path of screen (e.g "/menu/purchase")
     * @param element  string name of element like "shop_button"
     */
    @JvmStatic
    public fun trackClick(screen: String, element: String) {
        SKManager.TrackClick(screen, element)
    }

    /**
     * Custom event.
     *
     * @param name    event name
     * @param param1  custom numeric value
     * @param param2  custom numeric value
     * @param param3  custom numeric value
     * @param param4  custom numeric value
     * @param extra1  custom info
     * @param extra2  custom info
     * @param tag     custom tag
     */
    @JvmStatic
    public fun trackEvent(
        name: String,
        param1: Int = 0,
        param2: Int = 0,
        param3: Int = 0,
        param4: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        SKManager.TrackEvent(
            name,
            param1,
            param2,
            param3,
            param4,
            extra1,
            extra2,
            tag
        )
    }

    /**
     * Hard Currency income
     *
     * @param amount  amount received
     * @param total   total amount
     * @param place   optional place
     * @param extra   optional extra info
     */
    @JvmStatic
    public fun trackHardIncome(
        amount: Int,
        total: Int,
        place: String? = null,
        extra: String? = null
    ) {
        SKManager.TrackHardIncome(amount, total, place, extra)
    }

    /**
     * Hard Currency outcome
     *
     * @param amount  amount spent
     * @param total   total amount
     * @param place   optional place
     * @param extra   optional extra info
     */
    @JvmStatic
    public fun trackHardOutcome(
        amount: Int,
        total: Int,
        place: String? = null,
        extra: String? = null
    ) {
        SKManager.TrackHardOutcome(amount, total, place, extra)
    }

    /**
     * Tracks in-app offer
     *
     * @param place   placement name
     * @param extra   extra info
     */
    @JvmStatic
    public fun trackInAppOffer(place: String, extra: String) {
        coroutineScopeLogic.launch {
            AnalyticsEvent.trackInAppOffer(place, extra)
        }
    }

    /**
     * Track interstitial offers
     *
     * @param place  string name of placement
     * @param extra  optional extra info
     */
    @JvmStatic
    public fun trackInterstitialOffer(place: String, extra: String? = null) {
        SKManager.TrackInterstitialOffer(place, extra)
    }

    /**
     * Tracks gain of an item
     *
     * @param name            item name
     * @param ownedItems      owned amount
     * @param itemSourceType  item source
     * @param params          optional params
     */
    @JvmStatic
    public fun trackItem(
        name: String?,
        ownedItems: Int = 0,
        itemSourceType: SayKitItemSourceType,
        params: Map<String, Any>? = null
    ) {
        SKManager.TrackItem(name, ownedItems, itemSourceType, params)
    }

    /**
     * Tracks loss of an item
     *
     * @param name            item name
     * @param ownedItems      owned amount
     * @param itemSourceType  item source
     * @param params          optional params
     */
    @JvmStatic
    public fun trackItemLoss(
        name: String?,
        ownedItems: Int = 0,
        itemSourceType: SayKitItemSourceType,
        params: Map<String, Any>? = null
    ) {
        SKManager.TrackItemLoss(name, ownedItems, itemSourceType, params)
    }

    /**
     * Normal level completed
     */
    @JvmStatic
    public fun trackLevelCompleted(
        level: Int,
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // SKManager takes tag first and number after extra1, so the arguments are reordered from
        // this method's signature. Keep those positions when editing.
        SKManager.TrackLevelCompleted(tag, level, score, extra1, number, extra2)
    }

    /**
     * Extra level completed
     */
    @JvmStatic
    public fun trackLevelExtraCompleted(
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // Here SKManager gets score before number, which is the reverse of the stage variants
        // below.
        SKManager.TrackLevelExtraCompleted(tag, score, number, extra1, extra2)
    }

    /**
     * Extra level failed
     */
    @JvmStatic
    public fun trackLevelExtraFailed(
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // Same order as trackLevelExtraCompleted, with score before number.
        SKManager.TrackLevelExtraFailed(tag, score, number, extra1, extra2)
    }

    /**
     * Extra level started
     */
    @JvmStatic
    public fun trackLevelExtraStarted(
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        SKManager.TrackLevelExtraStarted(tag, number, extra1, extra2)
    }

    /**
     * Normal level failed
     */
    @JvmStatic
    public fun trackLevelFailed(
        level: Int,
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // Same reordering as trackLevelCompleted: tag, level, score, extra1, number, extra2.
        SKManager.TrackLevelFailed(tag, level, score, extra1, number, extra2)
    }

    /**
     * Level's stage completed
     */
    @JvmStatic
    public fun trackLevelStageCompleted(
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // number is passed before score here, the reverse of this method's own parameter order.
        SKManager.TrackLevelStageCompleted(tag, number, score, extra1, extra2)
    }

    /**
     * Level's stage failed
     */
    @JvmStatic
    public fun trackLevelStageFailed(
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // As with trackLevelStageCompleted, number is passed before score, the reverse of the
        // signature.
        SKManager.TrackLevelStageFailed(tag, number, score, extra1, extra2)
    }

    /**
     * Level's stage started
     */
    @JvmStatic
    public fun trackLevelStageStarted(
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        SKManager.TrackLevelStageStarted(tag, number, extra1, extra2)
    }

    /**
     * Normal level started
     */
    @JvmStatic
    public fun trackLevelStarted(
        level: Int,
        score: Int = 0,
        number: Int = 0,
        extra1: String? = null,
        extra2: String? = null,
        tag: String? = null
    ) {
        // Same reordering as trackLevelCompleted: tag, level, score, extra1, number, extra2.
        SKManager.TrackLevelStarted(tag, level, score, extra1, number, extra2)
    }

    /**
     * Track rewarded offers
     *
     * @param place  string name of placement
     * @param extra  optional extra info
     */
    @JvmStatic
    public fun trackRewardedOffer(place: String, extra: String? = null) {
        SKManager.TrackRewardedOffer(place, extra)
    }

    /**
     * Navigation funnels
     * Use screen parameter for paths (/menu/popup/setting)
     *
     * @param screen string path of new screen
     */
    @JvmStatic
    public fun trackScreen(screen: String) {
        SKManager.TrackScreen(screen)
    }

    /**
     * Soft Currency income
     *
     * @param amount  amount received
     * @param total   total amount
     * @param place   optional place
     * @param extra   optional extra info
     */
    @JvmStatic
    public fun trackSoftIncome(
        amount: Int,
        total: Int,
        place: String? = null,
        extra: String? = null
    ) {
        SKManager.TrackSoftIncome(amount, total, place, extra)
    }

    /**
     * Soft Currency outcome
     *
     * @param amount  amount spent
     * @param total   total amount
     * @param place   optional place
     * @param extra   optional extra info
     */
    @JvmStatic
    public fun trackSoftOutcome(
        amount: Int,
        total: Int,
        place: String? = null,
        extra: String? = null
    ) {
        SKManager.TrackSoftOutcome(amount, total, place, extra)
    }

    /** Marks the tutorial as finished. */
    @JvmStatic
    public fun trackTutorialCompleted() {
        UserStateService.FinishTutorial()
    }

    /**
     * Tracks a tutorial step
     *
     * @param name  tutorial name
     * @param step  step name
     */
    @JvmStatic
    public fun trackTutorialStep(name: String, step: String) {
        SKManager.TrackTutorialStep(name, step)
    }

    /**
     * countdown is ignored; the result is the same as the single-argument isInterstitialAvailable.
     */
    @Suppress("UNUSED_PARAMETER")
    @Deprecated("Use isInterstitialAvailable without countdown")
    @JvmStatic
    public fun isInterstitialAvailable(place: String, countdown: Int): Boolean {
        return isInterstitialAvailable(place)
    }

    /**
     * This differs from the two-argument showInterstitial only by the Int countdown, which is
     * ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    @Deprecated("Use showInterstitial without countdown")
    @JvmStatic
    public fun showInterstitial(
        place: String,
        countdown: Int,
        callback: SayKitInterstitialClosedCallback? = null
    ): Boolean = showInterstitial(place, callback)

    /**
     * A Kotlin call with no argument, or with a bare null, matches both this and the Map overload.
     * Pass a typed value to choose one.
     */
    @JvmStatic
    public fun trackChunkCompleted(params: String? = null) {
        SKManager.TrackChunkCompleted(params)
    }

    /**
     * As with trackChunkCompleted, omitting params from Kotlin matches both overloads.
     */
    @JvmStatic
    public fun trackChunkFailed(params: String? = null) {
        SKManager.TrackChunkFailed(params)
    }

    /**
     * Omitting params from Kotlin matches both this and the Map overload, since each has a
     * default.
     */
    @JvmStatic
    public fun trackChunkStarted(name: String?, number: Int, params: String? = null) {
        SKManager.TrackChunkStarted(name, number, params)
    }

    @JvmStatic
    public fun trackItem(
        name: String?,
        ownedItems: Int = 0,
        itemSourceType: SayKitItemSourceType,
        params: String? = null
    ) {
        // In this String overload params comes before itemSourceType, the opposite of the Map
        // overload above.
        SKManager.TrackItem(name, ownedItems, params, itemSourceType)
    }

    @JvmStatic
    public fun trackItemLoss(
        name: String?,
        ownedItems: Int = 0,
        itemSourceType: SayKitItemSourceType,
        params: String? = null
    ) {
        // As with trackItem, the String overload passes params before itemSourceType.
        SKManager.TrackItemLoss(name, ownedItems, params, itemSourceType)
    }

    /**
     * These setters run directly on the calling thread, not in coroutineScopeLogic. A callback is
     * therefore registered before any job launched afterwards runs, for example the one started by
     * initIfNeeded.
     */
    public object Callbacks {
        /**
         * Set ad shown callback in form of SayKitAdShownCallback object instance or lambda function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setAdShownCallback(callback: SayKitAdShownCallback) {
            AdsManager.setAdShownCallback(callback)
        }

        @JvmStatic
        public fun setBannerDisplayedCallback(callback: SayKitBannerDisplayedCallback) {
            AdsManager.setBannerDisplayedCallback(callback)
        }

        /**
         * Set ad revenue paid callback in form of SayKitBannerRevenuePaidCallback object instance or lambda function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setBannerRevenuePaidCallback(callback: SayKitBannerRevenuePaidCallback) {
            AdsManager.setBannerRevenuePaidCallback(callback)
        }

        /**
         * Set init callback in form of SayKitInitStateChangedCallback object instance or lambda function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback) {
            initializer.setInitStateChangedCallback(callback)
        }

        /**
         * Specified callback will be called when interstitial ad shown
         */
        @JvmStatic
        public fun setInterstitialDisplayedCallback(callback: SayKitInterstitialDisplayedCallback) {
            AdsManager.setInterstitialDisplayedCallback(callback)
        }

        /**
         * Set ad revenue paid callback in form of SayKitInterstitialRevenuePaidCallback object instance or lambda function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setInterstitialRevenuePaidCallback(callback: SayKitInterstitialRevenuePaidCallback) {
            AdsManager.setInterstitialRevenuePaidCallback(callback)
        }

        /**
         * Set token received callback in form of SayKitNotificationTokenReceivedCallback object instance or lambda
         *     function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback) {
            NotificationManager.setNotificationTokenReceivedCallback(callback)
        }

        /**
         * Set callback to be called each time Remote Config updated
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setRemoteConfigUpdatedCallback(callback: SayKitRemoteConfigUpdatedCallback) {
            remoteConfigManager.setRemoteConfigUpdatedCallback(callback)
        }

        /**
         * Deprecated, use setRemoteConfigUpdatedCallback() without needsCallInInit
         *
         * @param needsCallInInit ignored
         */
        @Suppress("UNUSED_PARAMETER")
        @Deprecated("Use setRemoteConfigUpdatedCallback without needsCallInInit parameter")
        @JvmStatic
        public fun setRemoteConfigUpdatedCallback(
            needsCallInInit: Boolean,
            callback: SayKitRemoteConfigUpdatedCallback
        ) {
            // needsCallInInit is ignored; this behaves exactly like the single-argument setter.
            remoteConfigManager.setRemoteConfigUpdatedCallback(callback)
        }

        /**
         * Specified callback will be called when a rewarded ad shown
         */
        @JvmStatic
        public fun setRewardedDisplayedCallback(callback: SayKitRewardedDisplayedCallback) {
            AdsManager.setRewardedDisplayedCallback(callback)
        }

        /**
         * Set ad revenue paid callback in form of SayKitRewardedRevenuePaidCallback object instance or lambda function
         *
         * @param callback callback to set
         */
        @JvmStatic
        public fun setRewardedRevenuePaidCallback(callback: SayKitRewardedRevenuePaidCallback) {
            AdsManager.setRewardedRevenuePaidCallback(callback)
        }
    }

    public object Debug {
        /**
         * Changes language, for testing localization only.
         *
         * @param language new language
         */
        @JvmStatic
        public fun changeLanguage(language: SayKitLanguage?) {
            // A null language is ignored, as in overrideLanguage.
            if (language == null)
                return
            coroutineScopeLogic.launch {
                languageManager.changeLanguage(language)
            }
        }

        /**
         * The thermal state is read synchronously from PowerTracker.
         */
        @JvmStatic
        public fun getThermalState(): String = powerTracker.thermalState

        @JvmStatic
        public fun overrideTrackLevel(level: Int) {
            coroutineScopeLogic.launch {
                UserStateService.overrideTrackLevel(level)
            }
        }

        @JvmStatic
        public fun setLogsEnabled(enabled: Boolean) {
            coroutineScopeLogic.launch {
                localConfig.setLogsEnabled(enabled)
            }
        }

        /**
         * Shows mediation debugger screen.
         */
        @JvmStatic
        public fun showMediationDebugger() {
            // The debugger screen is launched, so this returns before the screen appears.
            coroutineScopeLogic.launch {
                AdsManager.showMediationDebugger()
            }
        }
    }

    /**
     * NonPublic is internal, so only code in this module can reach it.
     */
    @Suppress("TooManyFunctions")
    internal object NonPublic {
        object SayCatalogue {
            @JvmStatic
            fun show(
                placement: String,
                params: String,
                callback: SayKitSayCatalogShownCallback,
            ) {
                // show returns before the catalogue appears; the outcome comes back only through
                // callback.
                coroutineScopeLogic.launch {
                    sayCatalogueManager.show(placement, params, callback)
                }
            }

            @JvmStatic
            fun trackOffer(source: String) {
                coroutineScopeLogic.launch {
                    sayCatalogueManager.trackOffer(source)
                }
            }
        }
    }

    /**
     * Static methods to retrieve SayKit runtime info.
     */
    public object RuntimeInfo {
        /**
         * @return advertising ID
         */
        @JvmStatic
        public val advertisingId: String
            get() = SayKit.advertisingId.value

        /**
         * Provides current application version
         *
         * @return application version
         */
        @JvmStatic
        public val appVersion: String
            get() = appInfo.version.name

        /**
         * Provides DeviceId - a special SDK device identificator
         *
         * @return Device identificator
         */
        @JvmStatic
        public val deviceId: String
            get() = SayKit.deviceId.value

        /**
         * @return Device model
         */
        @JvmStatic
        public val deviceModel: String
            get() = deviceInfo.name

        /**
         * @return Operating system version
         */
        @JvmStatic
        public val deviceOs: String
            get() = deviceInfo.os

        /**
         * @return system language code
         */
        @JvmStatic
        public val language: String
            get() = languageManager.systemLanguage.code
    }

    /**
     * Static methods to retrieve SayKit version info.
     */
    public object Version {
        public object App {
            @JvmStatic
            public val code: Int
                get() = appInfo.version.code

            public object Name {
                /**
                 * full comes from AppVersionWithSegment, so it can differ from original, which is
                 * the plain version name from AppInfo.
                 */
                @JvmStatic
                public val full: String
                    get() = appVersionWithSegment.value

                /**
                 * This is the same value as RuntimeInfo.appVersion.
                 */
                @JvmStatic
                public val original: String
                    get() = appInfo.version.name
            }
        }

        public object Sdk {
            /**
             * Provides SDK version code
             *
             * @return a build version code of SayKit SDK
             */
            @JvmStatic
            public val code: Int
                get() = sdkInfo.code

            /**
             * Provides SDK version name
             *
             * @return build version name of SayKit SDK
             */
            @JvmStatic
            public val name: String
                get() = sdkInfo.name
        }
    }

    /**
     * Each property takes its delegate from ServiceLocator once, when SayKit itself is first
     * initialised. Every later read goes through that delegate, so the object behind a name is
     * whatever the delegate returns at the moment of the read.
     */
    internal val initializer: Initializer by ServiceLocator.initializer

    private val sayCatalogueManager: SayCatalogueManager by ServiceLocator.sayCatalogueManager

    private val consentManager: ConsentManager by ServiceLocator.consentManager

    internal val languageManager: LanguageManager by ServiceLocator.languageManager

    internal val liveRequestsManager: LiveRequestsManager by ServiceLocator.liveRequestsManager

    private val localizationManager: LocalizationManager by ServiceLocator.localizationManager

    private val playingTimeManager: PlayingTimeManager by ServiceLocator.playingTimeManager

    private val rateAppManager: RateAppManager by ServiceLocator.rateAppManager

    internal val remoteConfigManager: RemoteConfigManager by ServiceLocator.remoteConfigManager

    internal val supportPage: SupportPage by ServiceLocator.supportPage

    private val deviceInfo: DeviceInfo by ServiceLocator.deviceInfo

    private val localConfig: LocalConfig by ServiceLocator.localConfig

    private val memoryInfo: MemoryInfo by ServiceLocator.memoryInfo

    private val powerTracker: PowerTracker by ServiceLocator.powerTracker

    private val sdkInfo: SdkInfo by ServiceLocator.sdkInfo

    private val storage: Storage by ServiceLocator.storage

    private val appInfo: AppInfo by ServiceLocator.appInfo

    private val appVersionWithSegment: AppVersionWithSegment by ServiceLocator.appVersionWithSegment

    private val currentDuration: CurrentDuration by ServiceLocator.currentDuration

    private val currentSession: CurrentSession by ServiceLocator.currentSession

    /**
     * RuntimeInfo reads this as SayKit.deviceId for the same reason as advertisingId: an
     * unqualified name there would resolve to its own getter.
     */
    private val deviceId: DeviceId by ServiceLocator.deviceId

    private val coroutineScopeLogic: CoroutineScope by ServiceLocator.coroutineScopeLogic

    private val facebookSdkWrapper: FacebookSdkWrapper by ServiceLocator.facebookSdkWrapper

    /**
     * RuntimeInfo reads this as SayKit.advertisingId because its own property of the same name
     * would otherwise refer to itself.
     */
    private val advertisingId: AdvertisingId by ServiceLocator.advertisingId

    private val experimentDeviceId: ExperimentDeviceId by ServiceLocator.experimentDeviceId

    internal val googlePlaySubscriptions: GooglePlaySubscriptions by ServiceLocator.googlePlaySubscriptions

    private val memoryTracker: MemoryTracker by ServiceLocator.memoryTracker

    private val playerId: PlayerId by ServiceLocator.playerId

    private val purchaseChecker: PurchaseChecker by ServiceLocator.purchaseChecker

    private val userId: UserId by ServiceLocator.userId

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this block runs
     * after every delegated property above has taken its delegate.
     */
    init {
        // Inside this lambda the bare names resolve to ServiceLocator's members, not to SayKit's
        // private properties of the same names, because the lambda receiver is the nearer implicit
        // receiver. Each line only reads an entry. The list is kept by hand, so adding a delegated
        // property above does not add a line here.
        ServiceLocator.run {
            advertisingId
            appInfo
            appVersionWithSegment
            consentManager
            coroutineScopeLogic
            currentDuration
            currentSession
            deviceId
            deviceInfo
            experimentDeviceId
            facebookSdkWrapper
            googlePlaySubscriptions
            initializer
            languageManager
            liveRequestsManager
            localConfig
            localizationManager
            memoryInfo
            memoryTracker
            playerId
            playingTimeManager
            powerTracker
            purchaseChecker
            rateAppManager
            remoteConfigManager
            sayCatalogueManager
            sdkInfo
            storage
            supportPage
            userId
        }
    }
}
