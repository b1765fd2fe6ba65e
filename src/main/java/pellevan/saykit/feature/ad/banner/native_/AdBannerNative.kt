/*
 * Native banners are driven by events. LoaderEventsProducer turns the callbacks of a
 * MaxNativeAdLoader into a stream of AdBannerNativeEvent for as long as a collector keeps the
 * producer open. NativeBannerImpl wraps one loaded ad and reads that shared stream, keeping only
 * the events whose ad is its own instance. Clicks become AdBannerEvent.Clicked. An expiry removes
 * the banner's view from its parent.
 */
package pellevan.saykit.feature.ad.banner.native_

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.feature.ad.banner.AdBanner
import pellevan.saykit.feature.ad.banner.AdBannerEvent
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.platform.Logger

interface AdBannerNative : AdBanner

sealed class AdBannerNativeEvent {
    class Clicked(val ad: MaxAd) : AdBannerNativeEvent()

    /** The ad expired and can no longer be shown. */
    class ShowFailed(val ad: MaxAd) : AdBannerNativeEvent()

    /**
     * Load outcomes share this parent, so a load can wait for the first Result and skip the clicks
     * and expiries on the same stream.
     */
    sealed class Result : AdBannerNativeEvent() {
        class Loaded(val ad: MaxAd) : Result()
        class LoadFailed(val error: MaxError) : Result()
    }
}

/** Loads native banners of one ad unit into views built for the banner format. */
interface AdBannerNativeLoader {
    interface Dependencies {
        val adBannerNoFillTracker: AdBannerNoFillTracker
        val context: Context
        val coroutineContexts: CoroutineContexts
        val logger: Logger
    }

    suspend fun initIfNeeded(appLovinSdk: AppLovinSdk, adId: String?)

    /** A loaded banner, or null when the load failed or there is no ad unit. */
    suspend fun load(format: MaxAdFormat): AdBannerNative?
}

/** A loaded native banner; when its ad expires, its view leaves the screen. */
internal class NativeBannerImpl(
    override val ad: MaxAd,
    showEvents: Flow<AdBannerNativeEvent.ShowFailed>,
    clickEvents: Flow<AdBannerNativeEvent.Clicked>,
    private val loadedView: MaxNativeAdView,
    private val dependencies: AdBannerNativeLoader.Dependencies,
    private val loader: MaxNativeAdLoader,
) : AdBannerNative {
    override val view: View get() = loadedView
    override val type = "native"
    /**
     * The flow is cold, so the view is removed on expiry only while something collects events. The
     * ShowFailed branch emits nothing downstream: only clicks come out as AdBannerEvent.
     */
    override val events: Flow<AdBannerEvent> = merge(
        clickEvents.filter { it.ad === ad }.map { AdBannerEvent.Clicked(ad, type) },
        showEvents.filter { it.ad === ad }.transform<AdBannerNativeEvent.ShowFailed, AdBannerEvent> {
            dependencies.logger.logWarning("[AdBannerNative] expired")
            // Views must be detached on the UI thread. The safe cast makes this a no-op when the
            // view has no parent or was already removed.
            withContext(dependencies.coroutineContexts.ui) { (loadedView.parent as? ViewGroup)?.removeView(loadedView) }
        },
    )

    /**
     * The loader owns the native ad, so the banner is released through the loader that made it.
     */
    override fun destroy() = loader.destroy(ad)
}

/** Passes the loader's callbacks on as events for as long as they are collected. */
internal class LoaderEventsProducer(
    private val loader: MaxNativeAdLoader,
) : suspend (ProducerScope<AdBannerNativeEvent>) -> Unit {
    /**
     * The listener is set first, then awaitClose suspends until the collector cancels. Ending the
     * wait any earlier would close the channel, and every later callback would be dropped.
     */
    override suspend fun invoke(scope: ProducerScope<AdBannerNativeEvent>) {
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                // Callbacks are not coroutines, so trySend is used without suspending; its result
                // is ignored, and an event sent after the channel closed is lost. The view
                // argument is not passed on.
                scope.trySend(AdBannerNativeEvent.Result.Loaded(ad))
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                scope.trySend(AdBannerNativeEvent.Result.LoadFailed(error))
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                scope.trySend(AdBannerNativeEvent.Clicked(ad))
            }

            override fun onNativeAdExpired(ad: MaxAd) {
                // An expired ad is reported as ShowFailed, which is the event NativeBannerImpl
                // reacts to by removing its view.
                scope.trySend(AdBannerNativeEvent.ShowFailed(ad))
            }
        })
        scope.awaitClose()
    }
}
