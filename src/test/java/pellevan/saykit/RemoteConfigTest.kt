/*
 * Checks game settings, config updates, migration, floors and the live server against a StubServer
 * that serves a modified example config and the live updates file. The config text gains an
 * interstitial floor of 9.0 and a rewarded extra of "x" inside ads_settings. The floor test can
 * then tell which values came from config and which from live updates.
 */
package pellevan.saykit

import com.google.gson.JsonParser
import example.GameHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StubServer

/** Game settings, config update, cache, migration, floors and the live server. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    companion object {
        val config = File("example/config.json").readText().replace(
            "\"ads_settings\": {",
            "\"ads_settings\": {\"maxsdk_interstitial_floor\":[9.0],\"maxsdk_rewarded_floor_extra\":[\"x\"],",
        )
        val host by lazy { GameHost(StubServer(temp(config), File("example/live_updates.json"))).start() }

        /**
         * Each call writes a new temporary file, so configFile can be swapped in the middle of a
         * test.
         */
        fun temp(text: String) = File.createTempFile("config", ".json").apply { writeText(text) }
        fun json(text: String) = JsonParser.parseString(text)
    }

    @Test
    fun settingsComeFromServerAndAnUpdateReachesTheGame() {
        host
        val now = (System.currentTimeMillis() / 1000).toInt()
        assertEquals(json("""{"difficulty":"normal","daily_bonus":100}"""), json(SayKit.getGameSettingsJson()))
        assertEquals(config, File(SayKit.getRemoteConfigPath()).readText())
        // The timestamp is in seconds and must fall within the last ten minutes.
        assertTrue(SayKit.getRequestConfigTimestamp() in now - 600..now)
        var calls = 0
        // The callback counts its calls, then throws; the SDK reports the throw as sk_exception
        // and still applies the update.
        SayKit.Callbacks.setRemoteConfigUpdatedCallback { calls++; error("boom") }
        val changed = """{"game_settings":{"difficulty":"hard"}}"""
        host.server.configFile = temp(changed)
        assertTrue(SayKit.requestRemoteConfigUpdate())
        assertEquals("boom", host.awaitEvent("sk_exception").get("text2").asString)
        assertEquals(1, calls)
        assertEquals("""{"difficulty":"hard"}""", SayKit.getGameSettingsJson())
        assertEquals(changed, File(SayKit.getRemoteConfigPath()).readText())
    }

    @Test
    fun migrationAsksWithTheSourceVersion() {
        host
        SayKit.requestConfigMigration("0.9")
        // The migration goes out as a POST to /config whose body holds the source version.
        host.idleUntil { host.server.requests.any { it.startsWith("POST /config") && "\"source_version\":\"0.9\"" in it } }
    }

    @Test
    fun liveUpdatesOverrideTheConfigFloorsTheyCarry() {
        host
        val live = ServiceLocator.liveUpdatesManager.value
        host.idleUntil { live.rewardedFloors == listOf(3.0f) }
        // These differ from the config's [9.0], so the live values replaced them; the extra list
        // below equals the config's ["x"].
        assertEquals(listOf(2.5f, 1.0f), live.interstitialFloors)
        assertEquals(listOf("x"), live.rewardedFloorExtra)
    }

    @Test
    fun liveServerAnswers() {
        host
        var answer: Pair<String?, String?>? = null
        SayKit.requestLiveServer("top", """{"score":300}""") { r, e -> answer = r to e }
        host.idleUntil { answer != null }
        // The stub answers with the request's name and body, and the error is null.
        assertEquals(json("""{"name":"top","request":{"score":300}}"""), json(answer!!.first!!))
        assertEquals(null, answer!!.second)
    }
}
