package pellevan.saykit

// The game's ad callbacks. Each is called on a background thread; json carries the ad's info.

fun interface SayKitInterstitialClosedCallback {
    fun invoke()
}

fun interface SayKitInterstitialDisplayedCallback {
    fun invoke(json: String)
}

fun interface SayKitInterstitialRevenuePaidCallback {
    fun invoke(json: String)
}

/** success tells whether the player earned the reward. */
fun interface SayKitRewardedClosedCallback {
    fun invoke(success: Boolean)
}

fun interface SayKitRewardedDisplayedCallback {
    fun invoke(json: String)
}

fun interface SayKitRewardedRevenuePaidCallback {
    fun invoke(json: String)
}

/** Called when a fullscreen ad ("Interstitial" or "Rewarded") has closed. */
fun interface SayKitAdShownCallback {
    fun invoke(adType: String, dateTime: String, network: String, creativeId: String)
}

fun interface SayKitBannerDisplayedCallback {
    fun invoke(json: String)
}

fun interface SayKitBannerRevenuePaidCallback {
    fun invoke(json: String)
}
