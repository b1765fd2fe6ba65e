package pellevan.saykit.coroutines

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.feature.ad.banner.AdBannerManager
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTrackerImpl
import pellevan.saykit.feature.ad.banner.native_.AdBannerNative
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeEvent
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoaderImpl
import pellevan.saykit.feature.ad.banner.web.AdBannerWeb

/** One load of a native banner. */
class NativeAdLoader(
    private val manager: AdBannerManager,
    private val format: MaxAdFormat,
) : suspend () -> AdBannerNative? {
    override suspend fun invoke(): AdBannerNative? = manager.adBannerNativeLoader.load(format)
}

/** One load of a web banner. */
class WebAdLoader(
    private val format: MaxAdFormat,
    private val sdk: AppLovinSdk,
    private val adUnitId: String,
    private val manager: AdBannerManager,
) : suspend () -> AdBannerWeb? {
    override suspend fun invoke(): AdBannerWeb? = manager.adBannerWebLoader.load(format, sdk, adUnitId)
}

/** Passes a banner wanted on screen. */
class VisibleFilter : suspend (Boolean) -> Boolean {
    override suspend fun invoke(visible: Boolean): Boolean = visible
}

/** Marks when banners went without fill. */
internal class NoFillFilterCollector(
    private val tracker: AdBannerNoFillTrackerImpl,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        tracker.dependencies.logger.logDebug("[AdBannerNoFillTracker][noFill]")
        tracker.lastErrorTime = tracker.dependencies.currentDuration.value
    }
}

/** A banner that can no longer be on screen stops the no-fill time. */
internal class VisibilityCollector(
    private val tracker: AdBannerNoFillTrackerImpl,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = tracker.resetTime()
}

/** Logs each native loader event. */
internal class EventsOnEachAction(
    private val nativeLoader: AdBannerNativeLoaderImpl,
) : suspend (AdBannerNativeEvent) -> Unit {
    override suspend fun invoke(event: AdBannerNativeEvent) =
        nativeLoader.logger.logDebug("[AdBannerNativeLoader][event] ${event.javaClass.simpleName}")
}

/** Starts the load into [view] when the events start being collected. */
internal class LoadStartAction(
    private val loader: MaxNativeAdLoader,
    private val view: MaxNativeAdView,
) : suspend (FlowCollector<AdBannerNativeEvent>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<AdBannerNativeEvent>) = loader.loadAd(view)
}

/** Passes the loader's events on to the native loader's events for good. */
internal class LoaderStartAction(
    private val nativeLoader: AdBannerNativeLoaderImpl,
    private val loader: MaxNativeAdLoader,
) : suspend () -> Unit {
    override suspend fun invoke() = nativeLoader.createEventsFlow(loader).collect(nativeLoader.events)
}
