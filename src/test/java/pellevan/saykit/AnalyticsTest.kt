/*
 * Checks that each SayKit tracking call reaches the stub server as an event whose fields hold the
 * call's arguments. vals flattens an event to a comma list of value1 to value4, text1, text2 and
 * tag, and expect polls the server until an event of that name carries exactly that list. The
 * tests queue several calls, then force a send with flush. Where the SDK fills in the level, the
 * expected strings use UserStateService.trackLevel() read at the start of the test. This keeps
 * them right whatever level the shared host is at.
 */
package pellevan.saykit

import android.util.Log
import com.google.gson.JsonObject
import example.GameHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.SayKitItemSourceType.InApp
import pellevan.saykit.SayKitItemSourceType.SoftCurrency
import pellevan.saykit.common.EventsQueue
import pellevan.saykit.domain.UserStateService

/** Each tracking call and overrideTrackLevel: the events reach the server with their values, batched or at once. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    companion object {
        val host by lazy { GameHost().start() }
    }

    /**
     * A field that is missing or JSON null becomes "-". For example, trackSoftIncome(5, 50, "p",
     * "x") at level 3 gives "5,50,3,0,p,x,-".
     */
    private fun JsonObject.vals() = listOf("value1", "value2", "value3", "value4", "text1", "text2", "tag")
        .joinToString(",") { f -> get(f)?.takeUnless { it.isJsonNull }?.asString ?: "-" }

    /**
     * A getter, so each use reads the tracker held by the service locator's lazy value.
     */
    private val tracker get() = ServiceLocator.eventsTracker.value

    /** Sends what is queued now instead of at the next batch. */
    private fun flush() = tracker.track("flush", isImmediately = true)

    /**
     * The server keeps every event received in the class run, so events from earlier tests with
     * the same name are included too.
     */
    private fun named(name: String) = host.server.events.filter { it.get("event").asString == name }

    /** Waits for an event [name] carrying [want] as value1..4,text1,text2,tag. */
    private fun expect(name: String, want: String) {
        // A timeout from the wait is swallowed so that the assertion below can list the values
        // actually received.
        runCatching { host.idleUntil(8000) { named(name).any { it.vals() == want } } }
        val got = named(name).map { it.vals() }
        assertTrue("$name: $want not in $got", want in got)
    }

    @Test
    fun everyTrackCallReachesTheServerWithItsValues() {
        host
        // Read after the start so it equals the level the SDK writes into level-bearing events
        // below.
        val lv = UserStateService.trackLevel()
        SayKit.trackEvent("custom", 1, 2, 3, 4, "e1", "e2", "tg")
        SayKit.trackClick("/menu", "shop")
        SayKit.trackScreen("/shop")
        SayKit.trackSoftIncome(5, 50, "p", "x")
        SayKit.trackSoftOutcome(6, 44, "q")
        SayKit.trackHardIncome(7, 70, extra = "y")
        SayKit.trackHardOutcome(8, 62)
        SayKit.trackTutorialStep("tut", "s1")
        SayKit.trackTutorialCompleted()
        SayKit.trackInterstitialOffer("i", "ix")
        SayKit.trackRewardedOffer("r")
        SayKit.trackInAppOffer("a", "ax")
        SayKit.trackApplicationLoaded()
        SayKit.trackAvailableMemory()
        // One immediate event sends everything the calls above queued.
        flush()
        expect("custom", "1,2,3,4,e1,e2,tg")
        // Click and screen take no numbers, so their value fields arrive as zero.
        expect("click", "0,0,0,0,/menu,shop,-")
        expect("screen", "0,0,0,0,/shop,-,-")
        expect("soft_income", "5,50,$lv,0,p,x,-")
        expect("soft_outcome", "6,44,$lv,0,q,-,-")
        expect("hard_income", "7,70,$lv,0,-,y,-")
        expect("hard_outcome", "8,62,$lv,0,-,-,-")
        expect("tutorial_step", "$lv,0,0,0,tut,s1,-")
        expect("tutorial_completed", "$lv,0,0,0,-,-,-")
        expect("interstitial_offer", "0,0,0,0,i,ix,-")
        expect("rewarded_offer", "0,0,0,0,r,-,-")
        expect("inapp_offer", "0,0,0,0,a,ax,-")
        // The memory figures are read again here and must equal those the event carried.
        expect("available_memory", "${SayKit.getFreeMemory()},${SayKit.getTotalMemory()},0,0,-,-,-")
        // Only a positive value1 is required of application_loaded.
        assertTrue(host.awaitEvent("application_loaded").get("value1").asInt > 0)
    }

    @Test
    fun levelEventsCarryEachArgumentInItsPlaceThenTheOverriddenLevel() {
        host
        SayKit.trackLevelStarted(3, 4, 5, "a", "b", "t1")
        SayKit.trackLevelCompleted(3, 6, 7, "c", "d", "t2")
        SayKit.trackLevelFailed(3, 8, 9, "e", "f", "t3")
        SayKit.trackLevelExtraStarted(10, "g", "h", "t4")
        SayKit.trackLevelExtraCompleted(11, 12, "i", "j", "t5")
        SayKit.trackLevelExtraFailed(13, 14, "k", "l", "t6")
        SayKit.trackLevelStageStarted(15, "m", "n", "t7")
        SayKit.trackLevelStageCompleted(16, 17, "o", "p", "t8")
        SayKit.trackLevelStageFailed(18, 19, "q", "r", "t9")
        // The override applies asynchronously, so the test waits until trackLevel reports 42
        // before tracking again.
        SayKit.Debug.overrideTrackLevel(42)
        host.idleUntil { UserStateService.trackLevel() == 42 }
        SayKit.trackLevelCompleted(3, 20, 21, tag = "t10")
        flush()
        expect("level_started", "3,4,5,0,a,b,t1")
        expect("level_completed", "3,6,7,0,c,d,t2")
        expect("level_failed", "3,8,9,0,e,f,t3")
        // Extra and stage calls take no level; value1 shows 3 from the level calls above, and a
        // single number lands in value3.
        expect("level_extra_started", "3,0,10,0,g,h,t4")
        expect("level_extra_completed", "3,11,12,0,i,j,t5")
        expect("level_extra_failed", "3,13,14,0,k,l,t6")
        expect("level_stage_started", "3,0,15,0,m,n,t7")
        expect("level_stage_completed", "3,16,17,0,o,p,t8")
        expect("level_stage_failed", "3,18,19,0,q,r,t9")
        // The call again passes 3, yet value1 carries the overridden 42, and the omitted texts
        // arrive as missing.
        expect("level_completed", "42,20,21,0,-,-,t10")
    }

    @Test
    fun chunksAndItemsSendMapsAsJsonAndStringsAsGiven() {
        host
        val lv = UserStateService.trackLevel()
        SayKit.trackChunkStarted("c1", 2, mapOf("k" to 1))
        SayKit.trackChunkCompleted("done")
        SayKit.trackChunkFailed(mapOf("why" to "x"))
        SayKit.trackItem("sword", 3, InApp, mapOf("k" to "v"))
        SayKit.trackItemLoss("shield", 1, SoftCurrency, "lost")
        flush()
        // Completed and failed repeat the chunk id and the 2 from trackChunkStarted; a map goes
        // into text2 as JSON, while a string passes as given.
        expect("chunk_started", "$lv,2,0,0,c1,{\"k\":1},-")
        expect("chunk_completed", "$lv,2,0,0,c1,done,-")
        expect("chunk_failed", "$lv,2,0,0,c1,{\"why\":\"x\"},-")
        // Item events put the amount in value1 and the level in value2, with the source type's
        // name as the tag.
        expect("item", "3,$lv,0,0,sword,{\"k\":\"v\"},InApp")
        expect("item_loss", "1,$lv,0,0,shield,lost,SoftCurrency")
    }

    @Test
    fun urgentEventsGoAtOnceWithTheBatchQueuedBeforeThem() {
        host
        // Each round first queues an ordinary b<name> event. u0 and u1 are then tracked as
        // immediate, and u2 only as priority.
        listOf("u0" to false, "u1" to false, "u2" to true).forEach { (urgent, priority) ->
            SayKit.trackEvent("b$urgent")
            tracker.track(urgent, isImmediately = !priority, isPriority = priority)
            host.idleUntil(2500) { named(urgent).isNotEmpty() }
            // The request that carried the urgent event must also hold the ordinary one queued
            // just before it.
            assertTrue(host.server.requests.any { "\"$urgent\"" in it && "\"b$urgent\"" in it })
            // Leaves a gap before the next round's events are queued.
            Thread.sleep(300)
        }
    }

    @Test
    fun eventsWaitInTheQueueFileWhileTheServerIsDown() {
        host
        // The port is kept so that the server restarts at the address the SDK already uses.
        val port = host.server.url.substringAfterLast(':').toInt()
        SayKit.Debug.setLogsEnabled(true)
        host.server.stop()
        try {
            tracker.track("offline", isImmediately = true)
            // With logs on, a failed send writes a warning containing "kept"; waiting for it shows
            // the send was tried and failed.
            host.idleUntil { ShadowLog.getLogsForTag("SayKit").any { it.type == Log.WARN && "kept" in it.msg } }
            // A new EventsQueue reads the persisted queue, which must still hold the unsent event.
            assertTrue(EventsQueue(Components).events.any { it.get("event").asString == "offline" })
        } finally {
            host.server.start(port)
        }
        // Once the server is back, a flush delivers the kept event.
        flush()
        host.awaitEvent("offline")
    }
}
