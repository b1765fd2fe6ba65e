// Stand-in for the AppLovin MAX mediation SDK (not served by any registry here): native ads. The
// loader fills a view built in code (a title and a call-to-action button with the binder's ids);
// a tap on the button is the ad's click.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.StandInAds

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) = Unit
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) = Unit
    open fun onNativeAdClicked(ad: MaxAd) = Unit
    open fun onNativeAdExpired(ad: MaxAd) = Unit
}

class MaxNativeAdViewBinder private constructor(val layoutResId: Int, val ids: Map<String, Int>) {
    class Builder(private val layoutResId: Int) {
        private val ids = mutableMapOf<String, Int>()

        fun setTitleTextViewId(id: Int) = apply { ids["title"] = id }
        fun setBodyTextViewId(id: Int) = apply { ids["body"] = id }
        fun setAdvertiserTextViewId(id: Int) = apply { ids["advertiser"] = id }
        fun setCallToActionButtonId(id: Int) = apply { ids["cta"] = id }
        fun setIconImageViewId(id: Int) = apply { ids["icon"] = id }
        fun setMediaContentViewGroupId(id: Int) = apply { ids["media"] = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { ids["options"] = id }
        fun setStarRatingContentViewGroupId(id: Int) = apply { ids["stars"] = id }
        fun build() = MaxNativeAdViewBinder(layoutResId, ids)
    }
}

/**
 * Builds just a title view and a call-to-action button, and ignores the binder's layout and its
 * other ids, unlike the real SDK, which inflates the binder's layout.
 */
class MaxNativeAdView(binder: MaxNativeAdViewBinder, context: Context) : LinearLayout(context) {
    val titleTextView = TextView(context).apply { id = binder.ids["title"] ?: NO_ID }
    val callToActionButton = Button(context).apply { id = binder.ids["cta"] ?: NO_ID }

    init {
        addView(titleTextView)
        addView(callToActionButton)
    }
}

class MaxNativeAdLoader(private val adUnitId: String, sdk: AppLovinSdk, context: Context) {
    private var listener: MaxNativeAdListener? = null

    /** The ads loaded and not destroyed yet. */
    val ads = mutableListOf<MaxAd>()

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        this.listener = listener
    }

    fun loadAd(view: MaxNativeAdView?) = StandInAds.load(adUnitId, MaxAdFormat.NATIVE, { ad ->
        ads += ad
        view?.titleTextView?.text = ad.creativeId
        view?.callToActionButton?.setOnClickListener { listener?.onNativeAdClicked(ad) }
        listener?.onNativeAdLoaded(view, ad)
    }) { listener?.onNativeAdLoadFailed(adUnitId, it) }

    /**
     * This only drops the ad from ads; the real loader's destroy also releases the ad.
     */
    fun destroy(ad: MaxAd) {
        ads -= ad
    }
}
