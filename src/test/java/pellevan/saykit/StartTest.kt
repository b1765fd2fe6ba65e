/*
 * Checks the start sequence, the ids, the runtime and version info and the debug log switch. The
 * example activity records each init state it sees, which is compared with the full expected walk.
 * The id test reads the raw requests to find where the player id travels. The log test compares
 * ShadowLog counts with logging on and off.
 */
package pellevan.saykit

import android.app.Activity
import android.util.Log
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.SayKitInitState.Consent
import pellevan.saykit.SayKitInitState.Done
import pellevan.saykit.SayKitInitState.Gdpr
import pellevan.saykit.SayKitInitState.Idfa
import pellevan.saykit.SayKitInitState.Platform
import pellevan.saykit.SayKitInitState.RemoteConfig
import pellevan.shared.util.sharedAdvertisingIdManager

/** The start, the ids, the runtime info and the debug switches. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        val host by lazy { GameHost().start() }
    }

    @Test
    fun initWalksEveryStateToDoneAndStartsWhatItJoins() {
        // RemoteConfig is reported twice in a row before the consent step.
        assertEquals(
            listOf(Platform, RemoteConfig, RemoteConfig, Consent, Idfa, Gdpr, Done),
            host.activity.get().initStates,
        )
        assertEquals(Done, SayKit.getInitState())
        listOf("sk_initialized", "app_start", "session_start", "sk_load_duration").forEach { host.awaitEvent(it) }
        // The shared module must set sharedAdvertisingIdManager.
        SayKit.initSharedModule(host.activity.get())
        assertTrue(sharedAdvertisingIdManager != null)
    }

    @Test
    fun nullActivityOrConfigIsRefused() {
        // The count reaches 2 only if both null calls throw IllegalArgumentException.
        val refused = listOf({ SayKit.attachActivity<GameActivity>(null) }, { SayKit.initIfNeeded(null) })
            .count { runCatching(it).exceptionOrNull() is IllegalArgumentException }
        assertEquals(2, refused)
    }

    @Test
    fun idsAreKeptAndReported() {
        host
        SayKit.setExperimentDeviceId("experiment-1")
        assertEquals("experiment-1", host.awaitEvent("sk_edid_update").get("text1").asString)
        SayKit.setPlayerId("player-1")
        // Gives the player id time to apply before the next event is queued.
        Thread.sleep(100)
        SayKit.trackEvent("after_player_id")
        host.awaitEvent("after_player_id")
        // The player id travels in the request carrying the next event.
        assertTrue(host.server.requests.last { "after_player_id" in it }.contains("\"player_id\":\"player-1\""))
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, SayKit.RuntimeInfo.deviceId.length)
        assertEquals(36, SayKit.RuntimeInfo.advertisingId.length)
        // The session id matches the session of the first event the server received.
        assertEquals(host.server.events.first().get("session").asString, SayKit.getSessionId())
    }

    @Test
    fun runtimeAndVersionInfoAnswer() {
        host
        assertEquals(SayKit.RuntimeInfo.appVersion, SayKit.Version.App.Name.original)
        assertEquals("1.0.0", SayKit.Version.Sdk.name)
        assertEquals(10000, SayKit.Version.Sdk.code)
        assertEquals(android.os.Build.MODEL, SayKit.RuntimeInfo.deviceModel)
        assertTrue(SayKit.getTotalMemory() >= SayKit.getFreeMemory())
        assertEquals("none", SayKit.Debug.getThermalState())
        assertTrue(SayKit.getPlayingTime() >= 0)
    }

    @Test
    fun logsFollowTheDebugSwitch() {
        host
        SayKit.Debug.setLogsEnabled(true)
        // Tracking inside the wait keeps producing work until a debug line appears.
        host.idleUntil {
            SayKit.trackEvent("log_probe")
            ShadowLog.getLogsForTag("SayKit").any { it.type == Log.DEBUG }
        }
        SayKit.Debug.setLogsEnabled(false)
        // Lets pending work log before the count is taken.
        Thread.sleep(200)
        val count = ShadowLog.getLogsForTag("SayKit").size
        SayKit.setExperimentDeviceId("experiment-2")
        host.awaitEvent("sk_edid_update")
        assertNotEquals(0, count)
        // With logs off, the id update adds no lines.
        assertEquals(count, ShadowLog.getLogsForTag("SayKit").size)
    }

    /**
     * Satisfies attachActivity's type bounds; it is never instantiated because the call receives
     * null.
     */
    private abstract class GameActivity : Activity(), androidx.activity.result.ActivityResultRegistryOwner,
        androidx.lifecycle.LifecycleOwner
}
