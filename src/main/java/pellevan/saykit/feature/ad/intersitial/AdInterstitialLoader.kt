/*
 * One MaxInterstitialAd is created once per loader, in initIfNeeded, on the current activity. Its
 * listener splits the callbacks two ways. Load outcomes go into the results channel that load()
 * waits on. Show callbacks go out on events, tagged with the floor and floor extra in effect when
 * they fire. load() tries the live floors in order and then no floor, and returns the first ad
 * that fills. Before a successful initIfNeeded, both load and show do nothing.
 */
package pellevan.saykit.feature.ad.intersitial

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.CurrentActivity
import pellevan.shared.util.getAsString

/** What an interstitial reports while it is shown. */
sealed class AdInterstitialEvent {
    class Clicked(val ad: MaxAd) : AdInterstitialEvent()
    /**
     * The ad is nullable here, unlike in the other events, although the listener below always
     * passes one.
     */
    class DisplayFailed(val error: MaxError, val ad: MaxAd?, val floor: Float?, val floorExtra: List<String>?) :
        AdInterstitialEvent()
    class Displayed(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent()
    class Hidden(val ad: MaxAd, val floor: Float?, val floorExtra: List<String>?) : AdInterstitialEvent()
    class RevenuePaid(val ad: MaxAd) : AdInterstitialEvent()
}

/** Loads and shows interstitials of one ad unit. */
interface AdInterstitialLoader {
    interface Dependencies {
        val liveUpdatesManager: LiveUpdatesManager
        val logger: Logger
    }

    /** Events of the shows; one sent while nothing collects is lost, so a show starts its collector first. */
    val events: SharedFlow<AdInterstitialEvent>

    /** Floor and floor extra the last loaded ad was loaded with. */
    val floor: Float?
    val floorExtra: List<String>?

    /** A null id leaves interstitials off. */
    suspend fun initIfNeeded(appLovinSdk: AppLovinSdk, adId: String?)

    /** Loads an ad, trying each live floor in turn and then none; null when nothing filled. */
    suspend fun load(): MaxAd?

    fun show()
}

fun AdInterstitialLoader(dependencies: AdInterstitialLoader.Dependencies): AdInterstitialLoader {
    class AdInterstitialLoaderImpl(
        dependencies: AdInterstitialLoader.Dependencies,
    ) : AdInterstitialLoader, AdInterstitialLoader.Dependencies by dependencies {
        /**
         * Events have no replay. With 16 extra slots, tryEmit from the callbacks does not suspend,
         * and it drops an event once the buffer is full.
         */
        override val events = MutableSharedFlow<AdInterstitialEvent>(extraBufferCapacity = 16)
        /**
         * This is set to each floor as it is tried. After a fill it holds the floor that filled,
         * and after a run where nothing filled it is null.
         */
        override var floor: Float? = null
        override var floorExtra: List<String>? = null

        /**
         * This stays null until initIfNeeded gets a non-null id.
         */
        private var interstitial: MaxInterstitialAd? = null

        /** The loaded ad or the load error of the running load. */
        private val results = Channel<Any>(Channel.UNLIMITED)

        private fun send(event: AdInterstitialEvent) {
            events.tryEmit(event)
        }

        override suspend fun initIfNeeded(appLovinSdk: AppLovinSdk, adId: String?) {
            logger.logDebug("[AdInterstitialLoader][initIfNeeded] adId=$adId")
            // A second call is ignored, even one with a different id.
            if (adId == null || interstitial != null) return
            // The call may suspend here until CurrentActivity.waitActivity() supplies an activity.
            interstitial = MaxInterstitialAd(adId, appLovinSdk, CurrentActivity.waitActivity()).apply {
                setListener(object : MaxAdListener {
                    // The channel is unlimited, so trySend succeeds while it is open. It carries
                    // either a MaxAd or a MaxError, and load tells them apart by type.
                    override fun onAdLoaded(ad: MaxAd) { results.trySend(ad) }
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) { results.trySend(error) }
                    // floor and floorExtra are read when the callback fires, so a show reports the
                    // values of the most recent load.
                    override fun onAdDisplayed(ad: MaxAd) = send(AdInterstitialEvent.Displayed(ad, floor, floorExtra))
                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) =
                        send(AdInterstitialEvent.DisplayFailed(error, ad, floor, floorExtra))
                    override fun onAdClicked(ad: MaxAd) = send(AdInterstitialEvent.Clicked(ad))
                    override fun onAdHidden(ad: MaxAd) = send(AdInterstitialEvent.Hidden(ad, floor, floorExtra))
                })
                setRevenueListener { send(AdInterstitialEvent.RevenuePaid(it)) }
            }
        }

        override suspend fun load(): MaxAd? {
            val interstitial = interstitial ?: return null
            floorExtra = liveUpdatesManager.interstitialFloorExtra
            // Appending null adds a final try with no floor. For example, floors [2.0, 1.0] give
            // three loads: 2.0, 1.0, null. A null list gives only the null try.
            for (floor in liveUpdatesManager.interstitialFloors.orEmpty() + null) {
                this.floor = floor
                // The floor goes in as a string extra parameter; on the last try it is null.
                interstitial.setExtraParameter("jC7Fp", floor?.getAsString())
                interstitial.loadAd()
                // Each loadAd is matched with the next value in the channel, so load expects no
                // other load to run at the same time.
                val result = results.receive()
                if (result is MaxAd) return result
                // A failed try is logged with its MaxError, and the loop moves on to the next
                // floor.
                logger.logWarning("[AdInterstitialLoader][load] floor=$floor $result")
            }
            return null
        }

        override fun show() {
            // Without an interstitial this does nothing. It does not check whether an ad is
            // loaded.
            interstitial?.showAd()
        }
    }

    return AdInterstitialLoaderImpl(dependencies)
}
