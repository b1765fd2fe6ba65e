/*
 * Declares the SDK's initialization contract: a readable init state, a callback for state changes,
 * and two suspending phases. One phase runs from app start. The other runs from game start and
 * takes the config, optional environment params and a start time supplied by the caller. The
 * Dependencies interface gathers identifiers, storage, analytics and crash wrappers, feature
 * managers and trackers into one object, which an implementation reads its collaborators from.
 */
package pellevan.saykit.common

import kotlin.time.Duration

import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.feature.app_update.AppUpdateManager
import pellevan.saykit.feature.consent.ConsentManager
import pellevan.saykit.feature.install_referrer.InstallReferrerManager
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.player_prefs.PlayerPrefs
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.say_catalogue.SayCatalogueManager
import pellevan.saykit.feature.tiktok.TikTokSdk
import pellevan.saykit.feature.volume.VolumeTracker
import pellevan.saykit.manager.MigrationManager
import pellevan.saykit.platform.AppEventsLoggerWrapper
import pellevan.saykit.platform.EventsSender
import pellevan.saykit.platform.FacebookSdkWrapper
import pellevan.saykit.platform.FirebaseAnalyticsWrapper
import pellevan.saykit.platform.FirebaseCrashlyticsWrapper
import pellevan.saykit.platform.Logger
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

interface Initializer {
    /**
     * Callers can read this at any time; the callback set below is the push-style way to hear
     * about changes.
     */
    val state: SayKitInitState

    /**
     * Every member is a val, so an implementation can read its collaborators but cannot replace
     * them through this interface.
     */
    interface Dependencies {
        val advertisingId: AdvertisingId
        val amazonStorage: AmazonStorage
        val appEventsLoggerWrapper: AppEventsLoggerWrapper
        val appInfo: AppInfo
        val appInstanceIdTracker: AppInstanceIdTracker
        val appKey: AppKey
        val appUpdateManager: AppUpdateManager
        val consentManager: ConsentManager
        val coroutineContexts: CoroutineContexts
        val crashTracker: CrashTracker
        val currentDateTime: CurrentDateTime
        val currentDuration: CurrentDuration
        val deviceInfo: DeviceInfo
        val eventsSender: EventsSender
        val eventsTracker: EventsTracker
        val exitReasonTracker: ExitReasonTracker
        val facebookSdkWrapper: FacebookSdkWrapper
        val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
        val firebaseCrashlyticsWrapper: FirebaseCrashlyticsWrapper
        val installReferrerManager: InstallReferrerManager
        val installerInfoTracker: InstallerInfoTracker
        val languageManager: LanguageManager
        val lastDataStorage: LastDataStorage
        val liveUpdatesManager: LiveUpdatesManager
        val localConfig: LocalConfig
        val logger: Logger
        val migrationManager: MigrationManager
        val notificationTracker: NotificationTracker
        val playerPrefs: PlayerPrefs
        val powerTracker: PowerTracker
        val remoteConfigManager: RemoteConfigManager
        val sayCatalogueManager: SayCatalogueManager
        val sdkInfo: SdkInfo
        val sdkVersions: SdkVersions
        val sdkVersionsTracker: SdkVersionsTracker
        val storage: Storage
        val tikTokSdk: TikTokSdk
        val timeDiffer: TimeDiffer
        val timeFromAppStart: TimeFromAppStart
        val userId: UserId
        val volumeTracker: VolumeTracker
        val webViewVersionTracker: WebViewVersionTracker
    }

    fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback?)
    /**
     * Suspends, so it must be called from a coroutine; unlike initFromGameStart, it needs no
     * config or timing input.
     */
    suspend fun initFromAppStart()
    /**
     * environmentParams may be null, so the game-start phase has to handle its absence.
     * startTime is passed in by the caller rather than measured here.
     */
    suspend fun initFromGameStart(
        config: SayKitConfig,
        environmentParams: String?,
        startTime: Duration,
    )
}
