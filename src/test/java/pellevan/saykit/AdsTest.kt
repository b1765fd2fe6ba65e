/*
 * Exercises the SayKit ad calls against one shared GameHost, recording each callback's name into a
 * thread-safe list and polling the host until the expected names appear. The interstitial and
 * rewarded tests follow the same path. First they show a filled ad and check its callbacks and
 * server events. Then they clear StandInAds.fill so the reload after that show yields nothing, and
 * a further show is refused. The finally blocks restore the StandInAds flags because that object
 * outlives each test. The banner test reads the container placed in the activity's content root,
 * and the debugger test compares an SDK counter.
 */
package pellevan.saykit

import android.view.View
import android.view.ViewGroup
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.applovin.sdk.StandInAds
import example.GameHost
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Interstitial, rewarded, banner and the mediation debugger through the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * The host is started once, on first access, so every test in the class reaches the same
     * started SDK and stub server.
     */
    companion object {
        val host by lazy { GameHost().start() }
    }

    /**
     * The callbacks can add from another thread while idleUntil reads on the test thread, which a
     * copy-on-write list tolerates.
     */
    private val got = CopyOnWriteArrayList<String>()

    /**
     * Waits until every given name has been recorded; order and duplicates in got are ignored.
     */
    private fun seen(vararg names: String) = host.idleUntil { got.containsAll(names.toList()) }

    @Suppress("DEPRECATION")
    @Test
    fun interstitialShowsReportsAndRefetches() {
        host.idleUntil { SayKit.isInterstitialAvailable("level_end") }
        SayKit.Callbacks.setInterstitialDisplayedCallback { got += "displayed" }
        SayKit.Callbacks.setInterstitialRevenuePaidCallback { got += "revenue" }
        SayKit.Callbacks.setAdShownCallback { type, _, _, _ -> got += type }
        // The show returns true because an ad was loaded; the lambda adds "closed" once the ad is
        // dismissed.
        assertTrue(SayKit.showInterstitial("level_end") { got += "closed" })
        seen("displayed", "revenue", "Interstitial", "closed")
        // The impression event carries the placement name in text2.
        assertEquals("level_end", host.awaitEvent("interstitial_imp").get("text2").asString)
        host.awaitEvent("interstitial_close")
        // Waiting for the reloaded ad here means the next show still has one, even after fill is
        // turned off.
        host.idleUntil { SayKit.isInterstitialAvailable("level_end") }
        StandInAds.fill = false
        try {
            assertTrue(SayKit.showInterstitial("level_end", 3) { got += "closed2" })
            seen("closed2")
            // The reload after the previous show found no fill, so the placement has no ad and the
            // show returns false.
            assertFalse(SayKit.showInterstitial("level_end"))
        } finally {
            StandInAds.fill = true
        }
    }

    @Test
    fun rewardedShowsAndSaysWhetherEarned() {
        host.idleUntil { SayKit.isRewardedAvailable("bonus") }
        SayKit.Callbacks.setRewardedDisplayedCallback { got += "displayed" }
        SayKit.Callbacks.setRewardedRevenuePaidCallback { got += "revenue" }
        SayKit.Callbacks.setAdShownCallback { type, _, _, _ -> got += type }
        assertTrue(SayKit.showRewarded("bonus") { got += "earned $it" })
        seen("displayed", "revenue", "Rewarded", "earned true")
        host.awaitEvent("rewarded_imp")
        // value2 of 1 on the close event matches the "earned true" callback above.
        assertEquals(1, host.awaitEvent("rewarded_close").get("value2").asInt)
        host.idleUntil { SayKit.isRewardedAvailable("bonus") }
        // With reward off, the next closed ad reports false to the callback; with fill off, no ad
        // follows it.
        StandInAds.reward = false
        StandInAds.fill = false
        try {
            assertTrue(SayKit.showRewarded("bonus") { got += "earned $it" })
            seen("earned false")
            assertFalse(SayKit.showRewarded("bonus"))
        } finally {
            StandInAds.reward = true
            StandInAds.fill = true
        }
    }

    @Test
    fun bannerShowsReportsAndHides() {
        // Only forces the lazy start; no ad availability is awaited before showing the banner.
        host
        SayKit.Callbacks.setBannerDisplayedCallback { got += "displayed" }
        SayKit.Callbacks.setBannerRevenuePaidCallback { got += "revenue" }
        // Before any banner is shown, the reported background size is zero.
        assertEquals(0, SayKit.getBackgroundBannerSize())
        SayKit.showBanner()
        seen("displayed", "revenue")
        host.awaitEvent("banner_imp")
        // The banner container is taken as the first child of the activity's content frame.
        val box = host.activity.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        host.idleUntil { box.visibility == View.VISIBLE && box.childCount == 1 }
        // A shown banner reports a height of 50 dp, converted to pixels for the container's
        // density.
        assertEquals(AppLovinSdkUtils.dpToPx(box.context, 50), SayKit.getBackgroundBannerSize())
        SayKit.hideBanner()
        host.idleUntil { box.visibility == View.GONE }
        assertEquals(0, SayKit.getBackgroundBannerSize())
    }

    @Test
    fun mediationDebuggerReachesTheSdk() {
        val sdk = AppLovinSdk.getInstance(host.activity.get())
        // The counter is read first so the check holds whatever earlier calls left in it.
        val before = sdk.mediationDebuggerShows
        SayKit.Debug.showMediationDebugger()
        host.idleUntil { sdk.mediationDebuggerShows == before + 1 }
    }
}
