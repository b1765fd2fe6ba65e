/*
 * Wires the SDK together by hand: ServiceLocator keeps one Lazy per component, and the Components
 * object exposes those same lazies as properties that satisfy every component's Dependencies
 * interface. A component receives Components in its constructor and reads only what it needs,
 * which forces the matching lazies, so the graph is built in the order components are first
 * touched, not all at once. Any lazy that reads application needs init to have run first, or the
 * lateinit read throws. init stores the application, forces the activity follower and the playing
 * time manager, then launches the app-start init on the single SayKit logic thread.
 */
package pellevan.saykit

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import pellevan.saykit.common.AdvertisingId
import pellevan.saykit.common.AmazonStorage
import pellevan.saykit.common.AppInstanceIdTracker
import pellevan.saykit.common.AppKey
import pellevan.saykit.common.AppVersionWithSegment
import pellevan.saykit.common.ApplicationDirectories
import pellevan.saykit.common.ApplicationDirectoriesImpl
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.ConnectionInfoImpl
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.CrashTracker
import pellevan.saykit.common.CurrentSession
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.DeviceInfo
import pellevan.saykit.common.EventsQueue
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ExitReasonTracker
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.ExperimentDeviceIdImpl
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.Initializer
import pellevan.saykit.common.InstallerInfoTracker
import pellevan.saykit.common.LastDataStorage
import pellevan.saykit.common.LocalConfig
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.common.MemoryInfo
import pellevan.saykit.common.MemoryTracker
import pellevan.saykit.common.NotificationTracker
import pellevan.saykit.common.PlayerId
import pellevan.saykit.common.PowerTracker
import pellevan.saykit.common.SayKitInitializer
import pellevan.saykit.common.SdkInfo
import pellevan.saykit.common.SdkVersions
import pellevan.saykit.common.SdkVersionsTracker
import pellevan.saykit.common.Storage
import pellevan.saykit.common.TimeFromAppStart
import pellevan.saykit.common.UserId
import pellevan.saykit.common.WebViewVersionTracker
import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.ad.banner.AdBannerManager
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTrackerImpl
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTracker
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTrackerImpl
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLoader
import pellevan.saykit.feature.ad.rewarded.AdRewardedLoader
import pellevan.saykit.feature.ad.rewarded.AdRewardedLoaderImpl
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoader
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoaderImpl
import pellevan.saykit.feature.ad.banner.web.AdBannerWebLoader
import pellevan.saykit.feature.app_update.AppUpdateManager
import pellevan.saykit.feature.app_update.StoreDeepLinkFactory
import pellevan.saykit.feature.app_update.StoreDeepLinkLauncher
import pellevan.saykit.feature.chrome_tabs.ChromeTabsLauncher
import pellevan.saykit.feature.consent.ConsentManager
import pellevan.saykit.feature.google_play_subscriptions.GooglePlaySubscriptions
import pellevan.saykit.feature.install_referrer.InstallReferrerLoader
import pellevan.saykit.feature.install_referrer.InstallReferrerManager
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.live_requests.LiveRequestsManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.localization.LocalizationManager
import pellevan.saykit.feature.player_prefs.PlayerPrefs
import pellevan.saykit.feature.playing_time.PlayingTimeManager
import pellevan.saykit.feature.purchase.checker.PurchaseChecker
import pellevan.saykit.feature.rate_app.RateAppManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.say_catalogue.SayCatalogueManager
import pellevan.saykit.feature.support_page.SupportPage
import pellevan.saykit.feature.tiktok.TikTokSdk
import pellevan.saykit.feature.volume.VolumeHandler
import pellevan.saykit.feature.volume.VolumeTracker
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.EventsSender
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.saykit.platform.NetworkClient
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.sharedAdvertisingIdManager

/**
 * Holds every component of the SDK, each made from the application the first time it is read.
 * [Components] hands them to the components' own Dependencies.
 */
object ServiceLocator {
    /**
     * Read by every lazy that touches the application or the Context, directly or through
     * Components.
     */
    private lateinit var application: Application

    /**
     * Keeps the application. The first call also starts following the game's activity and starts
     * the app-start half of the init on the logic scope; later calls change nothing.
     */
    @Synchronized
    fun init(application: Application) {
        // Later calls return here, keeping the first application; @Synchronized lets only one
        // caller at a time run the check and the assignment.
        if (this::application.isInitialized) return
        // Assigned before the reads below, because GameActivity and the others are built from it.
        this.application = application
        // Reading value builds GameActivity now rather than at first use.
        gameActivity.value
        // Counts the playing time from the start.
        playingTimeManager.value
        // Launched, not awaited: init returns at once while initFromAppStart runs on the SayKit
        // thread, and a failure there reaches the scope's exception handler instead of the caller.
        coroutineScopeLogic.value.launch { initializer.value.initFromAppStart() }
    }

    /**
     * Typed as Context so Components.context is a Context; it returns the same Application object
     * init stored.
     */
    val context = lazy<Context> { application }
    /**
     * Built on the first read of coroutineScopeLogic or of Components.coroutineContexts.
     */
    val coroutineContexts = lazy {
        // Built once with the main looper, which Looper.getMainLooper returns from any thread.
        val main = Handler(Looper.getMainLooper())
        // logic is one thread named SayKit, so blocks launched on it run one at a time in the
        // order they were dispatched; work uses Dispatchers.IO; ui posts each block to the main
        // thread's queue.
        CoroutineContexts(
            logic = Executors.newSingleThreadExecutor { Thread(it, "SayKit") }.asCoroutineDispatcher(),
            work = Dispatchers.IO,
            ui = Executor { main.post(it) }.asCoroutineDispatcher(),
        )
    }
    /**
     * First built by init's launch, so every later launch reuses the same scope and thread.
     */
    val coroutineScopeLogic = lazy {
        // Logs any uncaught coroutine failure; logger.value is read only when a failure happens,
        // so the handler itself does not build the Logger early.
        val handler = CoroutineExceptionHandler { _, e -> logger.value.logError("[SayKit] uncaught", e) }
        // SupervisorJob keeps one failed child from cancelling the scope and its other children,
        // so later launches such as the interstitial notices still run.
        CoroutineScope(SupervisorJob() + coroutineContexts.value.logic + handler)
    }
    /**
     * Lazies may read each other, like this one reading localConfig, but a cycle between them
     * would recurse until the stack overflows.
     */
    val logger = lazy { Logger(localConfig.value) }
    val localConfig = lazy { LocalConfig() }
    /**
     * Built from the application, so reading it before init throws.
     */
    val manifestParameters = lazy { ManifestParameters(application) }
    /**
     * Like most components below, AppKey takes the whole Components object and picks what it needs
     * from its Dependencies view.
     */
    val appKey = lazy { AppKey(Components) }
    val appInfo = lazy { AppInfo(application) }
    val sdkInfo = lazy { SdkInfo() }
    val sdkVersions = lazy { SdkVersions() }
    val deviceInfo = lazy { DeviceInfo() }
    val currentDateTime = lazy { CurrentDateTime() }
    val currentDuration = lazy { CurrentDuration() }
    /**
     * Reading timeDiffer also builds currentDuration.
     */
    val timeDiffer = lazy { TimeDiffer(currentDuration.value) }
    val timeFromAppStart = lazy { TimeFromAppStart() }
    val currentSession = lazy { CurrentSession() }
    val sharedPreferencesDefault = lazy<SharedPreferences> {
        // Opens packageName plus _preferences, the file Android uses for default shared
        // preferences, so the SDK sees what the game stored there.
        application.getSharedPreferences(application.packageName + "_preferences", Context.MODE_PRIVATE)
    }
    val sharedPreferencesSayKit = lazy<SharedPreferences> {
        // A separate file named saykit, kept apart from the game's defaults.
        application.getSharedPreferences("saykit", Context.MODE_PRIVATE)
    }
    /**
     * The store SKManager writes the player's level and currency totals to.
     */
    val storage = lazy { Storage(Components) }
    val deviceId = lazy { DeviceId(storage.value) }
    /**
     * Reuses sharedAdvertisingIdManager when it is non-null at first read, otherwise builds one
     * from the application; the choice is not revisited.
     */
    val advertisingIdManager = lazy { sharedAdvertisingIdManager ?: AdvertisingIdManager(application) }
    val advertisingId = lazy { AdvertisingId(Components) }
    /**
     * Reading userId forces both advertisingId and deviceId, and deviceId in turn forces storage.
     */
    val userId = lazy { UserId(advertisingId.value, deviceId.value) }
    val playerId = lazy { PlayerId(storage.value) }
    /**
     * The explicit lazy type hides the Impl class, so only here is ExperimentDeviceIdImpl
     * constructed and every reader sees the interface.
     */
    val experimentDeviceId = lazy<ExperimentDeviceId> { ExperimentDeviceIdImpl(Components) }
    val appVersionWithSegment = lazy { AppVersionWithSegment(appInfo.value, localConfig.value) }
    /**
     * Same pattern: readers get ApplicationDirectories, and only this line picks the Impl.
     */
    val applicationDirectories = lazy<ApplicationDirectories> { ApplicationDirectoriesImpl(Components) }
    /**
     * Readers get the ConnectionInfo interface; ConnectionInfoImpl is chosen only here.
     */
    val connectionInfo = lazy<ConnectionInfo> { ConnectionInfoImpl(Components) }
    /**
     * init forces this one directly.
     */
    val gameActivity = lazy { GameActivity(application) }
    /**
     * SKManager sends every game event through this one instance.
     */
    val eventsTracker = lazy { EventsTracker(Components) }
    /**
     * Typed as Initializer, whose Dependencies AllDependencies extends; init launches
     * initFromAppStart on it.
     */
    val initializer = lazy<Initializer> { SayKitInitializer(Components) }

    // Analytics, storage and the trackers the init starts
    val eventsQueue = lazy { EventsQueue(Components) }
    val eventsSender = lazy { EventsSender(Components) }
    val playerPrefs = lazy { PlayerPrefs(Components) }
    val lastDataStorage = lazy { LastDataStorage(Components) }
    val migrationManager = lazy { MigrationManager(Components) }
    /**
     * Built by init; everything else in this group waits for its first reader.
     */
    val playingTimeManager = lazy { PlayingTimeManager(Components) }
    val memoryInfo = lazy { MemoryInfo(Components) }
    val memoryTracker = lazy { MemoryTracker(Components) }
    val powerTracker = lazy { PowerTracker(Components) }
    val appInstanceIdTracker = lazy { AppInstanceIdTracker(Components) }
    val crashTracker = lazy { CrashTracker(Components) }
    val exitReasonTracker = lazy { ExitReasonTracker(Components) }
    val installerInfoTracker = lazy { InstallerInfoTracker(Components) }
    val notificationTracker = lazy { NotificationTracker(Components) }
    val sdkVersionsTracker = lazy { SdkVersionsTracker(Components) }
    val webViewVersionTracker = lazy { WebViewVersionTracker(Components) }
    val volumeTracker = lazy { VolumeTracker(Components) }
    val installReferrerManager = lazy { InstallReferrerManager(Components) }
    val volumeHandler = lazy { VolumeHandler(Components) }
    /**
     * Like every entry here, nothing starts until something reads the lazy.
     */
    val installReferrerLoader = lazy { InstallReferrerLoader(Components) }

    // Remote config, live updates and live requests
    val networkClient = lazy { NetworkClient(Components) }
    /**
     * Builds nothing: the lazy hands out the existing domain RemoteConfigManager object, typed as
     * the feature RemoteConfigManager, the same object SKManager reads directly.
     */
    val remoteConfigManager = lazy<RemoteConfigManager> { pellevan.saykit.domain.RemoteConfigManager }
    val liveUpdatesManager = lazy { LiveUpdatesManager(Components) }
    /**
     * Live requests are listed in AllDependencies; live updates are not.
     */
    val liveRequestsManager = lazy { LiveRequestsManager(Components) }

    // Ads
    val amazonStorage = lazy { AmazonStorage(Components) }
    val adAmazonManager = lazy { AdAmazonManager(Components) }
    val adBannerManager = lazy { AdBannerManager(Components) }
    /**
     * Readers see the AdBannerNoFillTracker interface; the Impl is chosen only here.
     */
    val adBannerNoFillTracker = lazy<AdBannerNoFillTracker> { AdBannerNoFillTrackerImpl(Components) }
    /**
     * SKManager reads this same lazy, so SKManager and Components share one tracker instance.
     */
    val adInterstitialLostTracker = lazy<AdInterstitialLostTracker> { AdInterstitialLostTrackerImpl(Components) }
    val adInterstitialLoader = lazy { AdInterstitialLoader(Components) }
    /**
     * Readers see AdRewardedLoader; AdRewardedLoaderImpl is constructed only here.
     */
    val adRewardedLoader = lazy<AdRewardedLoader> { AdRewardedLoaderImpl(Components) }
    /**
     * Readers see AdBannerNativeLoader; the Impl is chosen only here.
     */
    val adBannerNativeLoader = lazy<AdBannerNativeLoader> { AdBannerNativeLoaderImpl(Components) }
    val adBannerWebLoader = lazy { AdBannerWebLoader(Components) }

    // Consent, language and localization
    val consentManager = lazy { ConsentManager(Components) }
    val languageManager = lazy { LanguageManager(Components) }
    val localizationManager = lazy { LocalizationManager(Components) }

    // Premium, purchases, subscriptions, rate app, support page, catalogue, app update
    val purchaseChecker = lazy { PurchaseChecker(Components) }
    /**
     * Also read directly by SKManager, bypassing Components; both paths share this one instance.
     */
    val googlePlaySubscriptions = lazy { GooglePlaySubscriptions(Components) }
    val rateAppManager = lazy { RateAppManager(Components) }
    val supportPage = lazy { SupportPage(Components) }
    val sayCatalogueManager = lazy { SayCatalogueManager(Components) }
    val appUpdateManager = lazy { AppUpdateManager(Components) }
    val storeDeepLinkFactory = lazy { StoreDeepLinkFactory(Components) }
    val storeDeepLinkLauncher = lazy { StoreDeepLinkLauncher(Components) }
    val chromeTabsLauncher = lazy { ChromeTabsLauncher(Components) }

    // Platform SDK wrappers
    val facebookSdkWrapper = lazy { FacebookSdkWrapper(Components) }
    /**
     * The app events, analytics and crash wrappers here are the three SKManager delegates to.
     */
    val appEventsLoggerWrapper = lazy { AppEventsLoggerWrapper(Components) }
    val firebaseAnalyticsWrapper = lazy { FirebaseAnalyticsWrapper(Components) }
    val firebaseCrashlyticsWrapper = lazy { FirebaseCrashlyticsWrapper(Components) }
    /**
     * Reachable through TikTokSdk.Dependencies on Components; AllDependencies does not list it.
     */
    val tikTokSdk = lazy { TikTokSdk(Components) }
}

/** Every component by name: each Dependencies below takes its part of these. */
internal interface AllDependencies : Initializer.Dependencies {
    /**
     * Declared as Context; Components fulfils it with the lazy<Context>, which is why that lazy
     * names its type.
     */
    val context: Context
    /**
     * The logic scope: work launched through it runs on the single SayKit thread.
     */
    val coroutineScopeLogic: CoroutineScope
    val manifestParameters: ManifestParameters
    val currentSession: CurrentSession
    /**
     * Both the game's default preferences and the SDK's own saykit file are available through this
     * interface.
     */
    val sharedPreferencesDefault: SharedPreferences
    val sharedPreferencesSayKit: SharedPreferences
    /**
     * deviceId, playerId and experimentDeviceId are listed here; userId is not, though Components
     * still provides it.
     */
    val deviceId: DeviceId
    val advertisingIdManager: AdvertisingIdManager
    val playerId: PlayerId
    val experimentDeviceId: ExperimentDeviceId
    val appVersionWithSegment: AppVersionWithSegment
    val applicationDirectories: ApplicationDirectories
    val connectionInfo: ConnectionInfo
    val gameActivity: GameActivity
    val eventsQueue: EventsQueue
    val playingTimeManager: PlayingTimeManager
    val memoryInfo: MemoryInfo
    val memoryTracker: MemoryTracker
    val volumeHandler: VolumeHandler
    val installReferrerLoader: InstallReferrerLoader
    val networkClient: NetworkClient
    val liveRequestsManager: LiveRequestsManager
    val adAmazonManager: AdAmazonManager
    val adBannerManager: AdBannerManager
    val adBannerNoFillTracker: AdBannerNoFillTracker
    /**
     * Declared with the interface type, matching lazy<AdInterstitialLostTracker> in
     * ServiceLocator.
     */
    val adInterstitialLostTracker: AdInterstitialLostTracker
    val adInterstitialLoader: AdInterstitialLoader
    val adRewardedLoader: AdRewardedLoader
    val adBannerNativeLoader: AdBannerNativeLoader
    val adBannerWebLoader: AdBannerWebLoader
    val localizationManager: LocalizationManager
    val purchaseChecker: PurchaseChecker
    val googlePlaySubscriptions: GooglePlaySubscriptions
    val rateAppManager: RateAppManager
    val supportPage: SupportPage
    val storeDeepLinkFactory: StoreDeepLinkFactory
    val storeDeepLinkLauncher: StoreDeepLinkLauncher
    val chromeTabsLauncher: ChromeTabsLauncher
}

/**
 * One object implements every Dependencies interface, so the same instance goes to every
 * constructor; a property several interfaces declare, such as context, is overridden once and
 * serves them all. A new component needs its lazy in ServiceLocator, its Dependencies added here,
 * and an override for each property that interface newly declares, or this object will not
 * compile.
 */
internal object Components :
    AllDependencies,
    AdvertisingId.Dependencies,
    AppKey.Dependencies,
    ApplicationDirectories.Dependencies,
    ConnectionInfo.Dependencies,
    EventsTracker.Dependencies,
    ExperimentDeviceId.Dependencies,
    Storage.Dependencies,
    EventsQueue.Dependencies,
    EventsSender.Dependencies,
    PlayerPrefs.Dependencies,
    LastDataStorage.Dependencies,
    MigrationManager.Dependencies,
    PlayingTimeManager.Dependencies,
    MemoryInfo.Dependencies,
    MemoryTracker.Dependencies,
    PowerTracker.Dependencies,
    AppInstanceIdTracker.Dependencies,
    CrashTracker.Dependencies,
    ExitReasonTracker.Dependencies,
    InstallerInfoTracker.Dependencies,
    NotificationTracker.Dependencies,
    SdkVersionsTracker.Dependencies,
    WebViewVersionTracker.Dependencies,
    VolumeTracker.Dependencies,
    VolumeHandler.Dependencies,
    InstallReferrerManager.Dependencies,
    InstallReferrerLoader.Dependencies,
    FacebookSdkWrapper.Dependencies,
    AppEventsLoggerWrapper.Dependencies,
    FirebaseAnalyticsWrapper.Dependencies,
    FirebaseCrashlyticsWrapper.Dependencies,
    TikTokSdk.Dependencies,
    NetworkClient.Dependencies,
    LiveUpdatesManager.Dependencies,
    LiveRequestsManager.Dependencies,
    AdBannerNoFillTracker.Dependencies,
    AdInterstitialLostTracker.Dependencies,
    AdInterstitialLoader.Dependencies,
    AdRewardedLoader.Dependencies,
    AdBannerManager.Dependencies,
    AdBannerNativeLoader.Dependencies,
    AdBannerWebLoader.Dependencies,
    AdAmazonManager.Dependencies,
    AmazonStorage.Dependencies,
    ConsentManager.Dependencies,
    LanguageManager.Dependencies,
    LocalizationManager.Dependencies,
    PurchaseChecker.Dependencies,
    GooglePlaySubscriptions.Dependencies,
    RateAppManager.Dependencies,
    SupportPage.Dependencies,
    SayCatalogueManager.Dependencies,
    AppUpdateManager.Dependencies,
    StoreDeepLinkFactory.Dependencies,
    StoreDeepLinkLauncher.Dependencies,
    ChromeTabsLauncher.Dependencies {
    // Each override delegates to the ServiceLocator lazy, so reading it here or reading value
    // there returns the same single instance.
    override val context by ServiceLocator.context
    override val coroutineContexts by ServiceLocator.coroutineContexts
    // Components that launch on this scope share its SupervisorJob and exception handler.
    override val coroutineScopeLogic by ServiceLocator.coroutineScopeLogic
    override val logger by ServiceLocator.logger
    override val localConfig by ServiceLocator.localConfig
    override val manifestParameters by ServiceLocator.manifestParameters
    override val appKey by ServiceLocator.appKey
    override val appInfo by ServiceLocator.appInfo
    override val sdkInfo by ServiceLocator.sdkInfo
    override val sdkVersions by ServiceLocator.sdkVersions
    override val deviceInfo by ServiceLocator.deviceInfo
    override val currentDateTime by ServiceLocator.currentDateTime
    override val currentDuration by ServiceLocator.currentDuration
    override val timeDiffer by ServiceLocator.timeDiffer
    override val timeFromAppStart by ServiceLocator.timeFromAppStart
    override val currentSession by ServiceLocator.currentSession
    // Both preference lazies open their files on first access, which needs init to have stored the
    // application.
    override val sharedPreferencesDefault by ServiceLocator.sharedPreferencesDefault
    override val sharedPreferencesSayKit by ServiceLocator.sharedPreferencesSayKit
    override val storage by ServiceLocator.storage
    override val deviceId by ServiceLocator.deviceId
    override val advertisingIdManager by ServiceLocator.advertisingIdManager
    override val advertisingId by ServiceLocator.advertisingId
    override val userId by ServiceLocator.userId
    override val playerId by ServiceLocator.playerId
    override val experimentDeviceId by ServiceLocator.experimentDeviceId
    override val appVersionWithSegment by ServiceLocator.appVersionWithSegment
    override val applicationDirectories by ServiceLocator.applicationDirectories
    override val connectionInfo by ServiceLocator.connectionInfo
    override val gameActivity by ServiceLocator.gameActivity
    override val eventsTracker by ServiceLocator.eventsTracker

    // From here down the overrides follow the groups in ServiceLocator in the same order.
    override val eventsQueue by ServiceLocator.eventsQueue
    override val eventsSender by ServiceLocator.eventsSender
    override val playerPrefs by ServiceLocator.playerPrefs
    override val lastDataStorage by ServiceLocator.lastDataStorage
    override val migrationManager by ServiceLocator.migrationManager
    override val playingTimeManager by ServiceLocator.playingTimeManager
    override val memoryInfo by ServiceLocator.memoryInfo
    override val memoryTracker by ServiceLocator.memoryTracker
    override val powerTracker by ServiceLocator.powerTracker
    override val appInstanceIdTracker by ServiceLocator.appInstanceIdTracker
    override val crashTracker by ServiceLocator.crashTracker
    override val exitReasonTracker by ServiceLocator.exitReasonTracker
    override val installerInfoTracker by ServiceLocator.installerInfoTracker
    override val notificationTracker by ServiceLocator.notificationTracker
    override val sdkVersionsTracker by ServiceLocator.sdkVersionsTracker
    override val webViewVersionTracker by ServiceLocator.webViewVersionTracker
    override val volumeTracker by ServiceLocator.volumeTracker
    override val installReferrerManager by ServiceLocator.installReferrerManager
    override val volumeHandler by ServiceLocator.volumeHandler
    override val installReferrerLoader by ServiceLocator.installReferrerLoader

    override val networkClient by ServiceLocator.networkClient
    // Same object as pellevan.saykit.domain.RemoteConfigManager.
    override val remoteConfigManager by ServiceLocator.remoteConfigManager
    override val liveUpdatesManager by ServiceLocator.liveUpdatesManager
    override val liveRequestsManager by ServiceLocator.liveRequestsManager

    override val amazonStorage by ServiceLocator.amazonStorage
    override val adAmazonManager by ServiceLocator.adAmazonManager
    override val adBannerManager by ServiceLocator.adBannerManager
    override val adBannerNoFillTracker by ServiceLocator.adBannerNoFillTracker
    // The same tracker instance SKManager notifies on level and chunk starts.
    override val adInterstitialLostTracker by ServiceLocator.adInterstitialLostTracker
    override val adInterstitialLoader by ServiceLocator.adInterstitialLoader
    override val adRewardedLoader by ServiceLocator.adRewardedLoader
    override val adBannerNativeLoader by ServiceLocator.adBannerNativeLoader
    override val adBannerWebLoader by ServiceLocator.adBannerWebLoader

    override val consentManager by ServiceLocator.consentManager
    override val languageManager by ServiceLocator.languageManager
    override val localizationManager by ServiceLocator.localizationManager

    override val purchaseChecker by ServiceLocator.purchaseChecker
    override val googlePlaySubscriptions by ServiceLocator.googlePlaySubscriptions
    override val rateAppManager by ServiceLocator.rateAppManager
    override val supportPage by ServiceLocator.supportPage
    override val sayCatalogueManager by ServiceLocator.sayCatalogueManager
    override val appUpdateManager by ServiceLocator.appUpdateManager
    override val storeDeepLinkFactory by ServiceLocator.storeDeepLinkFactory
    override val storeDeepLinkLauncher by ServiceLocator.storeDeepLinkLauncher
    override val chromeTabsLauncher by ServiceLocator.chromeTabsLauncher

    override val facebookSdkWrapper by ServiceLocator.facebookSdkWrapper
    override val appEventsLoggerWrapper by ServiceLocator.appEventsLoggerWrapper
    override val firebaseAnalyticsWrapper by ServiceLocator.firebaseAnalyticsWrapper
    override val firebaseCrashlyticsWrapper by ServiceLocator.firebaseCrashlyticsWrapper
    // Its SDK wrapper is built only when some component reads this property.
    override val tikTokSdk by ServiceLocator.tikTokSdk
}
