/*
 * This file declares what a rewarded ad reports and the contract of its loader. Load, display,
 * hide and reward events carry the floor and floor extra. Clicks and load failures carry none.
 */
package pellevan.saykit.feature.ad.rewarded

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.SharedFlow
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.feature.ad.amazon.AdAmazonManager
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.platform.Logger
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

sealed class AdRewardedEvent {
    class Loaded(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdRewardedEvent()
    class LoadFailed(val error: MaxError) : AdRewardedEvent()
    class Displayed(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdRewardedEvent()
    /**
     * Unlike the interstitial's DisplayFailed, the ad here is never null.
     */
    class DisplayFailed(val error: MaxError, val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) :
        AdRewardedEvent()
    class Clicked(val ad: MaxAd) : AdRewardedEvent()
    class Hidden(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdRewardedEvent()
    class UserRewarded(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdRewardedEvent()
}

/** Loads rewarded ads from a list of ad units, the first with live floors, and shows them. */
interface AdRewardedLoader {
    interface Dependencies {
        val adAmazonManager: AdAmazonManager
        val currentDuration: CurrentDuration
        val eventsTracker: EventsTracker
        val liveUpdatesManager: LiveUpdatesManager
        val logger: Logger
        val remoteConfigManager: RemoteConfigManager
        val timeDiffer: TimeDiffer
    }

    val events: SharedFlow<AdRewardedEvent>
    /**
     * Whether a loaded ad is ready to show.
     */
    val hasAd: Boolean

    /**
     * Every parameter is nullable, including the SDK.
     */
    suspend fun initIfNeeded(appLovinSdk: AppLovinSdk?, amazonAdId: String?, maxAdIds: List<String>?)
    /**
     * Nothing is returned; Loaded and LoadFailed on events are the only load outcomes the
     * interface carries.
     */
    fun load()
    fun show()
}
