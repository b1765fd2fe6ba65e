/*
 * Runs the SDK's startup in two phases. The app-start phase sets up tracking, crash keys,
 * identifiers and remote config. The game-start phase waits for the app-start phase to finish,
 * applies the game's config, then moves through the Consent, Idfa and Gdpr states to Done. Each
 * phase has its own nullable flow: null means not started, false means running and true means
 * finished, so a repeated call returns at once. Every time the exposed state is announced, the
 * optional callback is invoked on the work context, and later tasks are handed to suspendLaunch.
 */
package pellevan.saykit.common

import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.coroutines.IdfaStageAction
import pellevan.saykit.coroutines.LiveUpdatesInitAction
import pellevan.saykit.coroutines.NotificationSetupBlock
import pellevan.saykit.coroutines.PostDoneAction
import pellevan.saykit.coroutines.PostIdfaAction
import pellevan.saykit.coroutines.RunAttributionAction
import pellevan.saykit.coroutines.SayCatalogueInitAction
import pellevan.saykit.coroutines.TrackingSetupBlock
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.AnalyticsEvent
import pellevan.saykit.domain.ExternalEventManager
import pellevan.saykit.domain.FBPurchaseManager
import pellevan.saykit.domain.ImpressionLogManager
import pellevan.saykit.domain.PlatformManager
import pellevan.saykit.domain.SKUtils
import pellevan.saykit.domain.SayKitDebug
import pellevan.saykit.domain.UserStateService
import pellevan.saykit.util.asInt
import pellevan.saykit.util.suspendLaunch
import pellevan.shared.util.asString

/**
 * Delegates Initializer.Dependencies to the given object, so names such as appKey, eventsTracker
 * and remoteConfigManager in the methods below resolve to members of that object.
 */
internal class SayKitInitializer(
    val dependencies: Initializer.Dependencies
) : Initializer, Initializer.Dependencies by dependencies {

    private var initStateChangedCallback: SayKitInitStateChangedCallback? = null
    /**
     * Holds null before the phase starts, false while it runs and true once it has finished.
     */
    private val appStartedFlow = MutableStateFlow<Boolean?>(null)
    private val gameStartedFlow = MutableStateFlow<Boolean?>(null)

    /**
     * Readable through Initializer but only assigned by the two init methods, always just before
     * the callback is told of the change.
     */
    override var state: SayKitInitState = SayKitInitState.None
        private set

    override suspend fun initFromAppStart() {
        // The flag is set to false right after this check, so any later call returns here,
        // including a call made while this one is suspended.
        if (appStartedFlow.value != null) return
        appStartedFlow.value = false
        state = SayKitInitState.Platform
        SayKitDebug.InitDebugLogs()
        migrationManager.migrateIfNeeded()
        withContext(coroutineContexts.work) {
            // When no callback has been set, the safe call does nothing and startup continues.
            initStateChangedCallback?.onInitStateChanged(state)
        }
        crashTracker.start()
        installReferrerManager.init()
        suspendLaunch(coroutineContexts.work, block = TrackingSetupBlock(this))
        eventsSender.startSending(appKey.value)
        // Accessed only so the wrappers get created early
        appEventsLoggerWrapper
        firebaseAnalyticsWrapper
        firebaseCrashlyticsWrapper.setCustomKey("device", deviceInfo.name)
        firebaseCrashlyticsWrapper.setCustomKey("start_time", currentDateTime.value)
        firebaseCrashlyticsWrapper.setCustomKey("saykit_version", sdkInfo.name)
        firebaseCrashlyticsWrapper.setCustomKey("saypromo_version", sdkVersions.sayPromo)
        advertisingId.init()
        userId.update()
        ImpressionLogManager.Init()
        state = SayKitInitState.RemoteConfig
        withContext(coroutineContexts.work) {
            initStateChangedCallback?.onInitStateChanged(state)
        }
        // The local config must be initialised and loaded before ads_settings is read below.
        // Otherwise the floors would come from a config that is not yet filled.
        remoteConfigManager.initLocalConfig(appKey.value, appInfo.version.name)
        remoteConfigManager.loadFromInit()
        val adsSettings = remoteConfigManager.remoteConfig.ads_settings
        liveUpdatesManager.updateFloors(
            adsSettings.maxsdk_interstitial_floor,
            adsSettings.maxsdk_interstitial_floor_extra,
            adsSettings.maxsdk_rewarded_floor,
            adsSettings.maxsdk_rewarded_floor_extra,
        )
        // Records how long startup took, counted in whole milliseconds since app start and
        // converted to Int.
        eventsTracker.track(
            "sk_initialized", false, false, null, null,
            timeFromAppStart.value.inWholeMilliseconds.asInt
        )
        // Setting true releases any initFromGameStart call that is suspended on
        // appStartedFlow.first.
        appStartedFlow.value = true
    }

    override suspend fun initFromGameStart(config: SayKitConfig, environmentParams: String?, startTime: Duration) {
        if (gameStartedFlow.value != null) return
        gameStartedFlow.value = false
        // Reports whether app-start init had already finished before waiting for it
        val appStarted = appStartedFlow.value
        // The final argument is 1 only when app start had already finished. It is 0 when the flag
        // is still null or false.
        eventsTracker.track(
            "sk_start_init", false, false, null, null,
            timeFromAppStart.value.inWholeMilliseconds.toInt(),
            if (appStarted == true) 1 else 0
        )
        // Suspends until the app-start phase sets true. If initFromAppStart is never called, this
        // call never resumes.
        appStartedFlow.first { it == true }
        localConfig.update(config)
        withContext(coroutineContexts.work) {
            // The state is not changed here, so the callback hears the current state again,
            // normally RemoteConfig, after the game's config is applied.
            initStateChangedCallback?.onInitStateChanged(state)
        }
        remoteConfigManager.callRemoteConfigUpdatedCallback()
        eventsTracker.track(
            "sk_version_native", false, false, null, null,
            sdkInfo.code, 0, 0, 0,
            sdkInfo.name
        )
        webViewVersionTracker.track()
        appUpdateManager.init()
        state = SayKitInitState.Consent
        withContext(coroutineContexts.work) {
            initStateChangedCallback?.onInitStateChanged(state)
        }
        consentManager.init()
        state = SayKitInitState.Idfa
        withContext(coroutineContexts.work) {
            initStateChangedCallback?.onInitStateChanged(state)
        }

        suspendLaunch(block = IdfaStageAction(this))

        suspendLaunch(block = PostIdfaAction())

        val versionCode = appInfo.version.code
        eventsTracker.track(
            "android_build", false, false, null, null,
            versionCode, 0, 0, 0,
            versionCode.asString
        )

        lastDataStorage.saveNewTime(currentDateTime.value)
        // Reports 1 when remote config came from the network and 0 otherwise. A null
        // environmentParams is sent as an empty string.
        eventsTracker.track(
            "app_start", false, false, null, null,
            sdkInfo.code,
            if (remoteConfigManager.loadedFromNetwork) 1 else 0,
            0, 0,
            SKUtils.GetSayKitConfig(config),
            environmentParams ?: ""
        )
        languageManager.trackLanguage()
        notificationTracker.track()
        AnalyticsEvent.trackAppUpdate()
        AnalyticsEvent.trackVersionUpdate()

        // Automatic notification setup runs only when the game has not asked to make the
        // notification request itself.
        if (!config.customNotificationRequest) {
            suspendLaunch(block = NotificationSetupBlock())
        }
        state = SayKitInitState.Gdpr
        withContext(coroutineContexts.work) {
            initStateChangedCallback?.onInitStateChanged(state)
        }

        // The state stays Gdpr until AdsManager.waitInitialization returns, so Done is only
        // announced after that wait.
        AdsManager.waitInitialization()

        state = SayKitInitState.Done
        withContext(coroutineContexts.work) {
            initStateChangedCallback?.onInitStateChanged(state)
        }
        suspendLaunch(block = PostDoneAction())

        suspendLaunch(block = LiveUpdatesInitAction(this)::invoke)

        // Duration.ZERO marks an unset first start time. The time is therefore written on the
        // first run only and kept on every later start.
        if (storage.firstStartTime == Duration.ZERO) storage.firstStartTime = currentDuration.value
        ExternalEventManager.PingFacebook()
        amazonStorage.enableGdpr()
        PlatformManager.TrackDeviceInfo()
        PlatformManager.InitANRService()
        suspendLaunch(block = RunAttributionAction()::invoke)
        FBPurchaseManager.Initialize()
        sdkVersionsTracker.track()
        appInstanceIdTracker.track()
        installerInfoTracker.track()
        exitReasonTracker.track()
        UserStateService.SessionStart()
        volumeTracker.init()
        // A negative overrideAnalyticSegment means no override, so the event is tracked only for
        // values 0 and up.
        if (config.overrideAnalyticSegment >= 0) {
            eventsTracker.track(
                "override_segment", false, false, null, null,
                config.overrideAnalyticSegment
            )
        }

        val runtime = remoteConfigManager.remoteConfig.runtime
        if (runtime.debugMode) {
            eventsTracker.track("debug")
        }
        // The power tracker starts only when the flag is exactly 0. Any other value leaves it off.
        if (runtime.device_power_manager_disabled == 0) {
            powerTracker.init()
        }

        suspendLaunch(block = SayCatalogueInitAction(this)::invoke)
        playerPrefs.trackSize()
        // The load duration is measured from the startTime the caller passed in, not from the
        // start of this method.
        val loadDuration = timeDiffer.getDiff(startTime)
        AnalyticsEvent.trackSayKitLoadDuration(loadDuration)
        // Marks the game-start phase finished. From then on, repeated calls return at the guard.
        gameStartedFlow.value = true
    }

    /**
     * Replaces the previous callback, and null removes it. State changes made before a callback is
     * set are not replayed to it.
     */
    override fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback?) {
        initStateChangedCallback = callback
    }
}
