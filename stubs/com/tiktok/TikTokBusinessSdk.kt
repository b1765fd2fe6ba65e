// Stand-in for the TikTok business SDK (not served by any registry here). It keeps the ids it is
// started with, so a run can read them back, and prints them.
package com.tiktok

import android.content.Context

object TikTokBusinessSdk {
    @Volatile
    var appId: String? = null
        private set

    @Volatile
    var ttAppId: String? = null
        private set

    /** [appId] is the app's package name, [ttAppId] its id at TikTok. */
    @JvmStatic
    fun initializeSdk(context: Context, ttAppId: String) {
        appId = context.packageName
        this.ttAppId = ttAppId
        println("[TikTokBusinessSdk] initialized: appId=$appId, ttAppId=$ttAppId")
    }
}
