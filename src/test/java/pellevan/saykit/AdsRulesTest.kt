/*
 * Checks the SDK's ad rules under Robolectric against one game host, started on a JSON ads config
 * served by StubServer. Each test collects tracked events in sent through a tracker that records
 * only event, value1, value2 and text2. Tests build the tracker or loader under test from
 * Components, overriding the clock, connection, config or scope as needed.
 */
package pellevan.saykit

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.StandInAds
import example.GameHost
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.common.ConnectionInfo
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.GameActivity
import pellevan.saykit.domain.AdsManager
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTracker
import pellevan.saykit.feature.ad.banner.AdBannerNoFillTrackerImpl
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTracker
import pellevan.saykit.feature.ad.intersitial.AdInterstitialLostTrackerImpl
import pellevan.saykit.feature.ad.rewarded.AdRewardedLoader
import pellevan.saykit.feature.ad.rewarded.AdRewardedLoaderImpl
import pellevan.saykit.feature.live_updates.LiveUpdatesManager
import pellevan.saykit.feature.remote_config.RemoteConfig
import pellevan.saykit.feature.remote_config.RemoteConfigManager
import pellevan.saykit.feature.remote_config.RuntimeSettings
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import server.StubServer

/** Rules of the ads: ads-group placements, minimum playing time, interstitial_lost, rewarded floors and fallback units, banner_no_fill. */
@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    companion object {
        /**
         * Built on first use and shared by every test, so a test that changes the host's ads must
         * restore them.
         */
        val host by lazy {
            val config = File.createTempFile("ads", ".json").apply {
                // One ads group with skip_after_interstitial 60 and three placements: off is
                // disabled, skip has its own skip_after, and pop asks for a custom popup. free,
                // used below, is in no placement list.
                writeText(
                    """{"ads_settings":{"maxsdk_interstitial_id":"i","maxsdk_rewarded_ids":["r"]},"ads_groups":[
                    {"skip_after_interstitial":60,"placements":[{"name":"off","disabled":1},
                    {"name":"skip","skip_after":60},{"name":"pop","custom_popup":1}]}]}""",
                )
            }
            GameHost(StubServer(config)).start().apply { idleUntil { loaded() } }
        }

        fun loaded() = AdsManager.hasInterstitial && SayKit.isRewardedAvailable("free")
    }

    /**
     * CopyOnWriteArrayList lets track calls from other threads add lines while the test thread
     * reads the list.
     */
    private val sent = CopyOnWriteArrayList<String>()
    private val tracker = object : EventsTracker by Components.eventsTracker {
        override fun track(
            event: String, isImmediately: Boolean, isPriority: Boolean, session: String?, time: String?,
            value1: Int, value2: Int, value3: Int, value4: Int, text1: String?, text2: String?, tag: String?,
        ) {
            // A record looks like "interstitial_lost 200 100 null"; the real tracker is never
            // called.
            sent += "$event $value1 $value2 $text2"
        }
    }

    @Test
    fun placementsFollowTheAdsGroup() {
        // min_playing_time 600 keeps free's interstitial unavailable until resetMinPlayingTime.
        host.server.liveUpdatesFile = File.createTempFile("live", ".json").apply { writeText("""{"min_playing_time":600}""") }
        val liveUpdates = ServiceLocator.liveUpdatesManager.value.apply { runBlocking { init() } }
        assertFalse(SayKit.isInterstitialAvailable("free"))
        liveUpdates.resetMinPlayingTime()
        assertTrue(SayKit.isInterstitialAvailable("free"))
        // With ||, show runs only after the availability check returned false, so both calls must
        // return false for off.
        assertFalse(SayKit.isInterstitialAvailable("off") || SayKit.showInterstitial("off"))
        assertFalse(SayKit.isRewardedAvailable("off") || SayKit.showRewarded("off"))
        assertTrue(SayKit.isInterstitialWithCustomPopup("pop"))
        assertFalse(SayKit.isInterstitialWithCustomPopup("free"))
        var closed = false
        assertTrue(SayKit.showInterstitial("skip") { closed = true })
        // Waits for the close callback and for both ads to reload, so the checks below fail
        // because of the rules and not because no ad is loaded.
        host.idleUntil { closed && loaded() }
        assertFalse(SayKit.isInterstitialAvailable("free"))
        assertFalse(SayKit.isRewardedPlacementAvailable("skip"))
        assertTrue(SayKit.isRewardedPlacementAvailable("free"))
    }

    @Test
    fun interstitialLostOnlyWhenShownBeforeAndNoneLoaded() {
        val ad = host.run { AdsManager.interstitialAd }
        var now = 100.seconds
        // config is a var read through the overridden getter, so reassigning it below changes what
        // the tracker sees on its next call.
        var config = RemoteConfig(runtime = RuntimeSettings(interstitial_lost_interval = 60))
        val t = AdInterstitialLostTrackerImpl(object : AdInterstitialLostTracker.Dependencies by Components {
            override val connectionInfo = object : ConnectionInfo {
                override val connections = MutableStateFlow(true)
            }
            override val currentDuration = object : CurrentDuration {
                override val value get() = now
            }
            override val timeDiffer = TimeDiffer(currentDuration)
            override val eventsTracker = tracker
            override val remoteConfigManager = object : RemoteConfigManager by Components.remoteConfigManager {
                @Suppress("INAPPLICABLE_JVM_NAME")
                @get:JvmName("remoteConfig")
                override val remoteConfig get() = config
            }
        })
        fun at(s: Int, start: () -> Unit) {
            now = s.seconds
            start()
        }
        try {
            AdsManager.interstitialAd = null
            t.levelStarted()
            at(200, t::levelStarted)
            t.interstitialShown()
            at(300, t::levelStarted)
            at(400, t::levelStarted)
            at(450, t::chunkStarted)
            // The test expects no event while an ad is loaded at 520, and none at 600 once
            // disable_interstitial_lost is 1.
            AdsManager.interstitialAd = ad
            at(520, t::levelStageStarted)
            AdsManager.interstitialAd = null
            config = RemoteConfig(runtime = RuntimeSettings(disable_interstitial_lost = 1))
            at(600, t::levelExtraStarted)
        } finally {
            AdsManager.interstitialAd = ad
        }
        // Only one event is expected across the whole sequence, with value1 200, value2 100 and no
        // text2.
        assertEquals(listOf("interstitial_lost 200 100 null"), sent)
    }

    @Test
    fun rewardedTriesFloorsOnTheFirstUnitThenTheFallbacks() {
        // Forces the shared host to start before the loaders use its activity.
        host
        fun loader(vararg ids: String) = AdRewardedLoaderImpl(object : AdRewardedLoader.Dependencies by Components {
            override val eventsTracker = tracker
            override val liveUpdatesManager = object : LiveUpdatesManager by Components.liveUpdatesManager {
                override val rewardedFloors = listOf(2f, 1f)
                override val rewardedFloorExtra = null
            }
        }).also {
            // Unconfined starts initIfNeeded at once on this thread instead of queueing it.
            Components.coroutineScopeLogic.launch(Dispatchers.Unconfined) {
                it.initIfNeeded(AppLovinSdk.getInstance(host.activity.get()), null, ids.toList())
            }
        }
        val two = loader("a", "b")
        val one = loader("c")
        StandInAds.fill = false
        try {
            two.load()
            // Each failing load adds one no-fill per attempt plus one error, which gives 4 events
            // for a and b, then 2 for c.
            host.idleUntil { sent.size == 4 }
            one.load()
            host.idleUntil { sent.size == 6 }
        } finally {
            StandInAds.fill = true
        }
        two.load()
        host.idleUntil { sent.size == 7 && two.hasAd }
        // A null unit concatenates as "null", so failed is "rewarded_error 0 0 null"; a unit gives
        // JSON such as {"ad_unit":"a","floor":2.0,"floor_extra":null}.
        fun ev(e: String, i: Int, unit: String?, floor: Float?) =
            "rewarded_$e $i 0 " + unit?.let { """{"ad_unit":"$it","floor":$floor,"floor_extra":null}""" }
        val failed = ev("error", 0, null, null)
        val noFill = listOf(ev("no_fill", 0, "a", 2f), ev("no_fill", 1, "a", 1f), ev("no_fill", 0, "b", null))
        // Expected order: a at floor 2 and then 1, with value1 0 and 1; the fallback b once
        // without a floor; an error. Then c, the only unit, once without a floor, and an error.
        // Finally a loads at floor 2.
        assertEquals(noFill + failed + ev("no_fill", 0, "c", null) + failed + ev("loaded", 0, "a", 2f), sent)
    }

    @Test
    fun bannerNoFillTicksEvery15SecondsUntilABannerLoads() {
        host
        val scope = TestScope()
        val resumed = MutableStateFlow(false)
        val t = AdBannerNoFillTrackerImpl(object : AdBannerNoFillTracker.Dependencies by Components {
            override val coroutineScopeLogic = scope
            override val eventsTracker = tracker
            override val connectionInfo = object : ConnectionInfo {
                override val connections = MutableStateFlow(true)
            }
            override val gameActivity = object : GameActivity by Components.gameActivity {
                override val resumes = resumed
            }
        })
        scope.runCurrent()
        resumed.value = true
        // TestScope's virtual time makes 31 seconds cover ticks at 15 and 30, giving two events;
        // after webLoaded, the next 60 seconds add none.
        scope.advanceTimeBy(31.seconds)
        t.webLoaded()
        scope.advanceTimeBy(60.seconds)
        assertEquals(listOf("banner_no_fill 0 0 null", "banner_no_fill 0 0 null"), sent)
    }
}
