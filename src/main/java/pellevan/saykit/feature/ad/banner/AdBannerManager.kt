package pellevan.saykit.feature.ad.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.coroutines.NativeAdLoader
import pellevan.saykit.coroutines.WebAdLoader
import pellevan.saykit.coroutines.awaitVisible
import pellevan.saykit.feature.ad.banner.native_.AdBannerNative
import pellevan.saykit.feature.ad.banner.native_.AdBannerNativeLoader
import pellevan.saykit.feature.ad.banner.web.AdBannerWeb
import pellevan.saykit.feature.ad.banner.web.AdBannerWebLoader
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.CurrentActivity

private val REFRESH_TIME = 30.seconds
private val RETRY_TIME = 10.seconds

/** A loaded banner the manager can put on screen. */
interface AdBanner {
    val ad: MaxAd
    val view: View

    /** "native" or "web". */
    val type: String

    /** What the banner reports while it is on screen. */
    val events: Flow<AdBannerEvent>

    fun destroy()
}

sealed class AdBannerEvent {
    class Clicked(val ad: MaxAd, val type: String) : AdBannerEvent()

    /** duration: seconds since banners last had no fill; attempts: loads since the last display. */
    class Displayed(val duration: Int, val attempts: Int, val ad: MaxAd, val type: String) : AdBannerEvent()
    class RevenuePaid(val ad: MaxAd) : AdBannerEvent()

    sealed class Loaded : AdBannerEvent() {
        class Native(val ad: MaxAd) : Loaded()
        class Web(val ad: MaxAd) : Loaded()
    }

    /** A banner replaced by a new load of its kind. */
    sealed class Reload : AdBannerEvent() {
        class Native(val revenueIncreased: Boolean, val newAd: MaxAd, val oldAd: MaxAd) : Reload()
        class Web(val revenueIncreased: Boolean, val newAd: MaxAd, val oldAd: MaxAd) : Reload()
    }

    /** The loaded native and web banners compared; the subtype names the one shown. */
    sealed class Compare : AdBannerEvent() {
        class Native(val nativeRevenue: Double, val webRevenue: Double) : Compare()
        class Web(val nativeRevenue: Double, val webRevenue: Double) : Compare()
    }
}

/** Runs [loader] until it gives a banner, each attempt once a banner is wanted on screen. */
internal suspend fun <T : Any> runLoader(manager: AdBannerManager, loader: suspend () -> T?): T {
    while (true) {
        manager.awaitVisible()
        manager.attempts++
        loader()?.let { return it }
        delay(RETRY_TIME)
    }
}

/**
 * Keeps a native and a web banner loaded, each reloaded in turn, and shows the one that pays more
 * at the bottom of the game's activity while the game wants a banner.
 */
interface AdBannerManager {
    interface Dependencies {
        val adBannerNativeLoader: AdBannerNativeLoader
        val adBannerNoFillTracker: AdBannerNoFillTracker
        val adBannerWebLoader: AdBannerWebLoader
        val context: Context
        val coroutineContexts: CoroutineContexts
        val coroutineScopeLogic: CoroutineScope
        val logger: Logger
    }

    val adBannerNativeLoader: AdBannerNativeLoader
    val adBannerWebLoader: AdBannerWebLoader
    val events: MutableSharedFlow<AdBannerEvent>

    /** Whether the game wants a banner on screen. */
    val visibilities: StateFlow<Boolean>

    /** Load attempts since the last display, counted by runLoader. */
    var attempts: Int

    /** Height in pixels of the banner on screen, 0 while none is. */
    val size: Int

    fun show()
    fun hide()

    /** Starts loading the banners of the ad units given; a null id leaves that kind out. */
    suspend fun start(sdk: AppLovinSdk, webAdUnitId: String?, nativeAdUnitId: String?)
}

fun AdBannerManager(dependencies: AdBannerManager.Dependencies): AdBannerManager {
    class AdBannerManagerImpl(
        dependencies: AdBannerManager.Dependencies,
    ) : AdBannerManager, AdBannerManager.Dependencies by dependencies {
        override val events = MutableSharedFlow<AdBannerEvent>()
        override val visibilities = MutableStateFlow(false)
        override var attempts = 0

        private val native = Ref.ObjectRef<AdBannerNative>()
        private val web = Ref.ObjectRef<AdBannerWeb>()
        private var shown: AdBanner? = null
        private var shownEvents: Job? = null
        private var container: FrameLayout? = null
        private var height = 0

        override val size: Int get() = if (visibilities.value && shown != null) height else 0

        override fun show() = setVisible(true)

        override fun hide() = setVisible(false)

        private fun setVisible(visible: Boolean) {
            visibilities.value = visible
            coroutineScopeLogic.launch(coroutineContexts.ui) {
                container?.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        override suspend fun start(sdk: AppLovinSdk, webAdUnitId: String?, nativeAdUnitId: String?) {
            logger.logDebug("[AdBannerManager][start] web=$webAdUnitId, native=$nativeAdUnitId")
            adBannerNativeLoader.initIfNeeded(sdk, nativeAdUnitId)
            val format = if (AppLovinSdkUtils.isTablet(context)) MaxAdFormat.LEADER else MaxAdFormat.BANNER
            height = AppLovinSdkUtils.dpToPx(context, format.size.height)
            // A recreated game activity gets the banner on screen from the one before.
            coroutineScopeLogic.launch {
                CurrentActivity.activity.filterNotNull().collect {
                    shown?.let { banner -> withContext(coroutineContexts.ui) { place(banner.view) } }
                }
            }
            if (nativeAdUnitId != null) coroutineScopeLogic.launch {
                keepLoaded(native, NativeAdLoader(this@AdBannerManagerImpl, format), { AdBannerEvent.Loaded.Native(it) }) {
                    NativeAdLoadReporter(native, this@AdBannerManagerImpl, it, format).report()
                }
            }
            if (webAdUnitId != null) coroutineScopeLogic.launch {
                keepLoaded(web, WebAdLoader(format, sdk, webAdUnitId, this@AdBannerManagerImpl), { AdBannerEvent.Loaded.Web(it) }) {
                    WebAdLoadReporter(web, this@AdBannerManagerImpl, it, sdk, format, webAdUnitId).report()
                }
            }
        }

        /** Loads a first banner into [ref], then reloads it every REFRESH_TIME, showing the best each time. */
        private suspend fun <T : AdBanner> keepLoaded(
            ref: Ref.ObjectRef<T>,
            loader: suspend () -> T?,
            loaded: (MaxAd) -> AdBannerEvent,
            reload: suspend (T) -> Unit,
        ) {
            ref.element = runLoader(this, loader)
            events.emit(loaded(ref.element.ad))
            var old: T? = null
            while (true) {
                showBest()
                old?.destroy()
                delay(REFRESH_TIME)
                old = ref.element.also { reload(it) }
            }
        }

        /** Shows whichever loaded banner pays more; equal revenue goes to the web banner. */
        private suspend fun showBest() {
            val nativeBanner: AdBanner? = native.element
            val webBanner: AdBanner? = web.element
            val best = when {
                nativeBanner == null || webBanner == null -> nativeBanner ?: webBanner
                nativeBanner.ad.revenue > webBanner.ad.revenue -> nativeBanner.also {
                    events.emit(AdBannerEvent.Compare.Native(nativeBanner.ad.revenue, webBanner.ad.revenue))
                }
                else -> webBanner.also {
                    events.emit(AdBannerEvent.Compare.Web(nativeBanner.ad.revenue, webBanner.ad.revenue))
                }
            }
            if (best == null || best === shown) return
            shownEvents?.cancel()
            shown = best
            withContext(coroutineContexts.ui) { place(best.view) }
            shownEvents = coroutineScopeLogic.launch { best.events.collect(events) }
            if (!visibilities.value) return
            val duration = adBannerNoFillTracker.timeSinceError.inWholeSeconds.toInt()
            events.emit(AdBannerEvent.Displayed(duration, attempts, best.ad, best.type))
            events.emit(AdBannerEvent.RevenuePaid(best.ad))
            adBannerNoFillTracker.resetTime()
            attempts = 0
        }

        /** Puts [view] alone in the banner box at the bottom of the current activity. */
        private suspend fun place(view: View) {
            val activity = CurrentActivity.waitActivity()
            val box = container?.takeIf { it.context === activity } ?: FrameLayout(activity).also {
                activity.addContentView(it, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
                container = it
            }
            box.removeAllViews()
            (view.parent as? ViewGroup)?.removeView(view)
            box.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, height))
            box.visibility = if (visibilities.value) View.VISIBLE else View.GONE
        }
    }

    return AdBannerManagerImpl(dependencies)
}
