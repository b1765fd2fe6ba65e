/*
 * Loads AppLovin MAX native banner ads and wraps each loaded ad in a banner object. initIfNeeded
 * must run first to build the single MaxNativeAdLoader; until then, load returns null. Each load
 * builds a fresh ad view, starts the request and waits for the first result on the shared events
 * flow. It reports that outcome to adBannerNoFillTracker.
 */
package pellevan.saykit.feature.ad.banner.native_

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform
import pellevan.saykit.coroutines.EventsOnEachAction
import pellevan.saykit.coroutines.LoadStartAction
import pellevan.saykit.coroutines.LoaderStartAction
import pellevan.saykit.util.suspendLaunch

internal class AdBannerNativeLoaderImpl(
    dependencies: AdBannerNativeLoader.Dependencies
) : AdBannerNativeLoader,
    AdBannerNativeLoader.Dependencies by dependencies {

    /**
     * Shared by every load and every banner. It has no replay, so an event reaches only the
     * collectors subscribed when it is emitted.
     */
    val events = MutableSharedFlow<AdBannerNativeEvent>()

    private var loader: MaxNativeAdLoader? = null
    private var initialized = false

    private fun createBanner(ad: MaxAd, loader: MaxNativeAdLoader, view: MaxNativeAdView) =
        NativeBannerImpl(
            ad = ad,
            showEvents = events.filterIsInstance<AdBannerNativeEvent.ShowFailed>().transform {
                emit(it)
            },
            clickEvents = events.filterIsInstance<AdBannerNativeEvent.Clicked>().transform {
                emit(it)
            },
            loadedView = view,
            dependencies = this,
            loader = loader,
        )

    fun createEventsFlow(loader: MaxNativeAdLoader): Flow<AdBannerNativeEvent> =
        channelFlow(LoaderEventsProducer(loader))
            .onEach(EventsOnEachAction(this))

    private fun createView(format: MaxAdFormat): MaxNativeAdView {
        // The LEADER format uses the leader layout, and every other format falls back to the
        // banner layout. The binder maps the same view ids onto either layout.
        val layoutResId = when (format) {
            MaxAdFormat.LEADER -> R.layout.max_native_ad_leader_view
            else -> R.layout.max_native_ad_banner_view
        }

        val binder = MaxNativeAdViewBinder.Builder(layoutResId)
            .setAdvertiserTextViewId(R.id.applovin_native_advertiser_text_view)
            .setBodyTextViewId(R.id.applovin_native_body_text_view)
            .setCallToActionButtonId(R.id.applovin_native_cta_button)
            .setIconImageViewId(R.id.applovin_native_icon_image_view)
            .setMediaContentViewGroupId(R.id.applovin_native_media_content_view)
            .setOptionsContentViewGroupId(R.id.applovin_native_options_view)
            .setStarRatingContentViewGroupId(R.id.applovin_native_star_rating_view)
            .setTitleTextViewId(R.id.applovin_native_title_text_view)
            .build()

        return MaxNativeAdView(
            binder,
            context
        )
    }

    override suspend fun initIfNeeded(
        appLovinSdk: AppLovinSdk,
        adId: String?
    ) {
        logger.logDebug("[AdBannerNativeLoader][initIfNeeded] adId=$adId")

        // A null id returns before initialized is set, so a later call with an id can still create
        // the loader.
        adId ?: return

        if (initialized) return
        // Set before the loader is built, so repeated calls after a real id create only one loader
        // and start it once.
        initialized = true

        loader = MaxNativeAdLoader(adId, appLovinSdk, context)
            .also { suspendLaunch(block = LoaderStartAction(this, it)) }
    }

    override suspend fun load(format: MaxAdFormat): AdBannerNative? {
        // Copied to a local so the null check smart-casts and one stable loader is used for the
        // whole load.
        val loader = loader

        if (loader == null) {
            logger.logWarning("[AdBannerNativeLoader][load] loader=null")
            return null
        }

        logger.logDebug("[AdBannerNativeLoader][load]")

        val view = createView(format)

        return events
            .onStart(LoadStartAction(loader, view))
            .filterIsInstance<AdBannerNativeEvent.Result>()
            .first()
            .let { result ->
                when (result) {
                    is AdBannerNativeEvent.Result.LoadFailed -> {
                        // A failure counts as a native error for the no-fill tracker and yields
                        // null instead of a banner.
                        adBannerNoFillTracker.nativeError()

                        null
                    }
                    is AdBannerNativeEvent.Result.Loaded -> {
                        // Success marks native as loaded, and the banner is built with the same
                        // loader and the view created for this format.
                        adBannerNoFillTracker.nativeLoaded()

                        createBanner(result.ad, loader, view)
                    }
                }
            }
    }
}
