/*
 * Each call to load makes a new MaxAdView and routes all of its callbacks through one local send
 * lambda. That lambda runs AdBannerWebEventJob for the event and then emits it into a shared flow.
 * The load starts only once the flow has a subscriber, and the call waits for the first Result. On
 * success it records webLoaded in the no-fill tracker and returns an AdBannerWeb whose events are
 * the clicks from that same flow. On failure it records webError, destroys the view and returns
 * null.
 */
package pellevan.saykit.feature.ad.banner.web

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onSubscription
import pellevan.saykit.coroutines.AdBannerWebEventJob
import pellevan.saykit.feature.ad.banner.AdBanner
import pellevan.saykit.feature.ad.banner.AdBannerEvent
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.platform.Logger

sealed class AdBannerWebEvent {
    class Clicked(val ad: MaxAd) : AdBannerWebEvent()
    class RevenuePaid(val ad: MaxAd) : AdBannerWebEvent()

    sealed class Result : AdBannerWebEvent() {
        class Loaded(val ad: MaxAd) : Result()
        class LoadFailed(val error: MaxError) : Result()
    }
}

class AdBannerWeb(
    override val ad: MaxAd,
    override val view: MaxAdView,
    override val events: Flow<AdBannerEvent>,
) : AdBanner {
    /**
     * The same string is used when the loader maps clicks to AdBannerEvent.Clicked.
     */
    override val type = "web"

    /**
     * The banner owns its view; after destroy the view must not be shown again.
     */
    override fun destroy() = view.destroy()
}

/** Loads web banners, a new ad view for each load. */
interface AdBannerWebLoader {
    interface Dependencies {
        val adBannerNoFillTracker: AdBannerNoFillTracker
        val context: Context
        val logger: Logger
    }

    val logger: Logger

    /** A loaded banner, or null when the load failed. */
    suspend fun load(format: MaxAdFormat, sdk: AppLovinSdk, adUnitId: String): AdBannerWeb?
}

fun AdBannerWebLoader(dependencies: AdBannerWebLoader.Dependencies): AdBannerWebLoader {
    class AdBannerWebLoaderImpl(
        dependencies: AdBannerWebLoader.Dependencies,
    ) : AdBannerWebLoader, AdBannerWebLoader.Dependencies by dependencies {
        override suspend fun load(format: MaxAdFormat, sdk: AppLovinSdk, adUnitId: String): AdBannerWeb? {
            val view = MaxAdView(adUnitId, format, sdk, context)
            // There is no replay, so an event emitted while nothing collects is lost. The 16 extra
            // slots let tryEmit succeed from the callbacks without suspending while collectors
            // lag; once they are full, tryEmit fails and the event is dropped.
            val events = MutableSharedFlow<AdBannerWebEvent>(extraBufferCapacity = 16)
            // The lambda ends in Unit so that it matches the Unit return type of the listener
            // methods below.
            val send = { event: AdBannerWebEvent ->
                AdBannerWebEventJob(event, this).run()
                events.tryEmit(event)
                Unit
            }
            view.setListener(object : MaxAdListener {
                override fun onAdLoaded(ad: MaxAd) = send(AdBannerWebEvent.Result.Loaded(ad))
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) = send(AdBannerWebEvent.Result.LoadFailed(error))
                override fun onAdClicked(ad: MaxAd) = send(AdBannerWebEvent.Clicked(ad))
                // Display and hide callbacks are ignored, so no event comes from them.
                override fun onAdDisplayed(ad: MaxAd) = Unit
                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit
                override fun onAdHidden(ad: MaxAd) = Unit
            })
            // RevenuePaid goes through send, so AdBannerWebEventJob sees it. The flows below keep
            // only results and clicks, though.
            view.setRevenueListener { send(AdBannerWebEvent.RevenuePaid(it)) }
            // The manager reloads banners itself.
            view.stopAutoRefresh()
            // loadAd is called in onSubscription, after the collector is attached, so a quick load
            // callback cannot slip past the flow, which has no replay. first() then cancels this
            // collection, and clicks before the result are not kept.
            val result = events
                .onSubscription { view.loadAd() }
                .filterIsInstance<AdBannerWebEvent.Result>()
                .first()
            return when (result) {
                is AdBannerWebEvent.Result.Loaded -> {
                    adBannerNoFillTracker.webLoaded()
                    // This is a cold view of the shared flow: clicks that happen before the caller
                    // starts collecting are lost.
                    val clicks = events.filterIsInstance<AdBannerWebEvent.Clicked>().map { AdBannerEvent.Clicked(it.ad, "web") }
                    AdBannerWeb(result.ad, view, clicks)
                }
                is AdBannerWebEvent.Result.LoadFailed -> {
                    adBannerNoFillTracker.webError()
                    // When the load fails no AdBannerWeb takes the view, so it is destroyed here.
                    view.destroy()
                    null
                }
            }
        }
    }

    // The factory has the same name as the interface and hides the implementation class inside it.
    return AdBannerWebLoaderImpl(dependencies)
}
