// Stand-in for the AppLovin MAX mediation SDK (not served by any registry here): its ad, error,
// reward and format types and its ad listeners.
package com.applovin.mediation

import com.applovin.sdk.AppLovinSdkUtils

/**
 * A class built from its values in this stub, while the SDK's MaxAd is an interface that the SDK
 * itself implements.
 */
class MaxAd(
    val adUnitId: String,
    val format: MaxAdFormat,
    val networkName: String,
    val revenue: Double,
    val creativeId: String?,
)

class MaxError(val code: Int, val message: String) {
    override fun toString(): String = "MaxError(code=$code, message=$message)"
}

class MaxReward(val label: String, val amount: Int)

/**
 * This stub has only these five formats, unlike the SDK's MaxAdFormat, which also has MREC.
 */
class MaxAdFormat private constructor(val label: String, val size: AppLovinSdkUtils.Size) {
    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER", AppLovinSdkUtils.Size(320, 50))
        @JvmField val LEADER = MaxAdFormat("LEADER", AppLovinSdkUtils.Size(728, 90))
        @JvmField val NATIVE = MaxAdFormat("NATIVE", AppLovinSdkUtils.Size(-1, -1))
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER", AppLovinSdkUtils.Size(-1, -1))
        @JvmField val REWARDED = MaxAdFormat("REWARDED", AppLovinSdkUtils.Size(-1, -1))
    }
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdClicked(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
    fun onRewardedVideoStarted(ad: MaxAd)
    fun onRewardedVideoCompleted(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
