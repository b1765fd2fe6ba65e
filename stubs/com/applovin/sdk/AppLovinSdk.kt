// Stand-in for the AppLovin MAX mediation SDK (not served by any registry here): the SDK object,
// its privacy settings, size helpers and the resource ids its native ad layouts name. Every ad
// answers on the main looper after a post, as the real service answers after a network call.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import kotlin.math.roundToInt

class AppLovinSdk private constructor() {
    fun interface SdkInitializationListener {
        fun onSdkInitialized()
    }

    /** How many times the mediation debugger was opened. */
    var mediationDebuggerShows: Int = 0
        private set

    fun initializeSdk(listener: SdkInitializationListener) {
        StandInAds.post { listener.onSdkInitialized() }
    }

    fun showMediationDebugger() {
        mediationDebuggerShows++
    }

    companion object {
        private val instance = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = instance
    }
}

object AppLovinPrivacySettings {
    /** The consent given last, null before any. */
    var hasUserConsent: Boolean? = null
        private set

    @JvmStatic
    fun setHasUserConsent(consent: Boolean, context: Context) {
        hasUserConsent = consent
    }
}

object AppLovinSdkUtils {
    class Size(val width: Int, val height: Int)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}

/** The ids of the native ad layouts; the stand-in builds those views in code. */
object R {
    object layout {
        const val max_native_ad_banner_view = 1
        const val max_native_ad_leader_view = 2
    }

    object id {
        const val applovin_native_advertiser_text_view = 11
        const val applovin_native_body_text_view = 12
        const val applovin_native_cta_button = 13
        const val applovin_native_icon_image_view = 14
        const val applovin_native_media_content_view = 15
        const val applovin_native_options_view = 16
        const val applovin_native_star_rating_view = 17
        const val applovin_native_title_text_view = 18
    }
}

/**
 * What every stand-in ad shares. A run may set [fill] to false to play a network without ads,
 * [reward] to false to play a player closing a rewarded ad early, and [revenue] per impression.
 */
object StandInAds {
    @JvmStatic
    var fill: Boolean = true

    @JvmStatic
    var reward: Boolean = true

    @JvmStatic
    var revenue: Double = 0.01

    private var creatives = 0
    private val main by lazy { Handler(Looper.getMainLooper()) }

    internal fun post(block: () -> Unit) {
        main.post(block)
    }

    /** Answers a load on the main looper: an ad while [fill] is on, else a no-fill error. */
    internal fun load(adUnitId: String, format: MaxAdFormat, loaded: (MaxAd) -> Unit, failed: (MaxError) -> Unit) =
        post {
            if (fill) loaded(MaxAd(adUnitId, format, "StandIn", revenue, "creative-" + ++creatives))
            else failed(MaxError(204, "No fill"))
        }
}
