package pellevan.saykit.domain

import kotlin.time.Duration
import pellevan.saykit.ServiceLocator
import pellevan.saykit.feature.remote_config.RemoteConfigsCleaner
import pellevan.saykit.util.asInt

private const val KEY_APP_VERSION_CODE = "app_version_code"
private const val KEY_SDK_VERSION_CODE = "sdk_version_code"

object AnalyticsEvent {
    private val appInfo by ServiceLocator.appInfo
    private val eventsTracker by ServiceLocator.eventsTracker
    private val sdkInfo by ServiceLocator.sdkInfo
    private val sharedPreferencesSayKit by ServiceLocator.sharedPreferencesSayKit
    private val timeFromAppStart by ServiceLocator.timeFromAppStart

    val remoteConfigsCleaner = RemoteConfigsCleaner()

    /** Tracks the time from the process start until the game says it has loaded, in ms. */
    fun trackApplicationLoadDuration() {
        eventsTracker.track("application_loaded", value1 = timeFromAppStart.value.inWholeMilliseconds.asInt)
    }

    fun trackInAppOffer(place: String, extra: String) {
        eventsTracker.track("inapp_offer", text1 = place, text2 = extra)
    }

    /** Tracks a new version of the game since the previous start. */
    fun trackAppUpdate() {
        trackUpdate("app_update", KEY_APP_VERSION_CODE, appInfo.version.code, appInfo.version.name)
    }

    /** Tracks a new version of the SDK since the previous start. */
    fun trackVersionUpdate() {
        trackUpdate("sk_version_update", KEY_SDK_VERSION_CODE, sdkInfo.code, sdkInfo.name)
    }

    fun trackSayKitLoadDuration(duration: Duration) {
        eventsTracker.track("sk_load_duration", value1 = duration.inWholeMilliseconds.asInt)
    }

    /**
     * Keeps [code] under [key] and tracks [event] with the old and new codes when an earlier start
     * kept another one. The first start keeps it without an event.
     */
    private fun trackUpdate(event: String, key: String, code: Int, name: String) {
        val previous = sharedPreferencesSayKit.getInt(key, 0)
        if (previous == code) return
        sharedPreferencesSayKit.edit().putInt(key, code).apply()
        if (previous != 0) eventsTracker.track(event, value1 = previous, value2 = code, text1 = name)
    }
}
