// Stand-in for the AppLovin MAX mediation SDK (not served by any registry here): interstitial,
// rewarded and banner (MaxAdView) ads. A shown fullscreen ad is displayed, pays its revenue,
// rewards the player (rewarded) and is closed at once; a banner view is built in code.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.StandInAds

/** What the stand-in's interstitial and rewarded ads share: one ad loaded, then shown once. */
abstract class StandInFullscreenAd(private val adUnitId: String, private val format: MaxAdFormat) {
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var ad: MaxAd? = null

    /** The extra parameters set; the stand-in only keeps them. */
    val extraParameters = mutableMapOf<String, Any?>()

    val isReady: Boolean get() = ad != null

    fun setListener(listener: MaxAdListener) {
        adListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        extraParameters[key] = value
    }

    fun loadAd() = StandInAds.load(adUnitId, format, { ad = it; adListener?.onAdLoaded(it) }) {
        adListener?.onAdLoadFailed(adUnitId, it)
    }

    fun showAd() {
        val ad = ad ?: return
        this.ad = null
        StandInAds.post {
            adListener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
            if (StandInAds.reward) (adListener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward("reward", 1))
            adListener?.onAdHidden(ad)
        }
    }
}

class MaxInterstitialAd(adUnitId: String, sdk: AppLovinSdk, activity: Activity) :
    StandInFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL)

class MaxRewardedAd private constructor(adUnitId: String) : StandInFullscreenAd(adUnitId, MaxAdFormat.REWARDED) {
    companion object {
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String, sdk: AppLovinSdk, activity: Activity): MaxRewardedAd =
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}

/** A banner: a text view with the ad's creative; a tap on it is the ad's click. */
class MaxAdView(
    private val adUnitId: String,
    private val format: MaxAdFormat,
    sdk: AppLovinSdk,
    context: Context,
) : FrameLayout(context) {
    private var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val text = TextView(context).also { addView(it) }

    var autoRefresh: Boolean = true
        private set

    fun setListener(listener: MaxAdListener) {
        adListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun stopAutoRefresh() {
        autoRefresh = false
    }

    fun loadAd() = StandInAds.load(adUnitId, format, { ad ->
        text.text = ad.creativeId
        setOnClickListener { adListener?.onAdClicked(ad) }
        adListener?.onAdLoaded(ad)
        revenueListener?.onAdRevenuePaid(ad)
    }) { adListener?.onAdLoadFailed(adUnitId, it) }

    fun destroy() {
        adListener = null
        revenueListener = null
    }
}
