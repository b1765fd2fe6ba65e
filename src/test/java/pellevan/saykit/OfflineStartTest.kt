/*
 * Writes a config file into the cache path named after the app's version name and starts SayKit
 * against a StubServer built with no arguments. It then checks that the settings come from that
 * file. Afterwards it stops the server and checks that a live-server request reports the
 * connection failure through the error string of its callback.
 */
package pellevan.saykit

import example.GameHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** Without the server: the start from the cached config, a live request's error. */
@RunWith(RobolectricTestRunner::class)
class OfflineStartTest {
    @Test
    fun initIsDoneFromTheCacheAndLiveRequestFailsWhenServerIsDown() {
        val app = RuntimeEnvironment.getApplication()
        // A missing version name gives "config_.json" as the cache file name.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        val cache = File(app.filesDir, "saykit_configs/config_$version.json")
        val text = """{"game_settings":{"level":7}}"""
        cache.parentFile!!.mkdirs()
        cache.writeText(text)
        val host = GameHost(StubServer()).start()
        // Only the game_settings object is exposed, as JSON text.
        assertEquals("""{"level":7}""", SayKit.getGameSettingsJson())
        assertEquals(cache.path, SayKit.getRemoteConfigPath())
        // The cached file is read back unchanged after the start.
        assertEquals(text, cache.readText())
        // The request timestamp and the app_start value2 both read zero with this cached start.
        assertEquals(0, SayKit.getRequestConfigTimestamp())
        assertEquals(0, host.awaitEvent("app_start").get("value2").asInt)
        host.server.stop()
        var error: String? = null
        SayKit.requestLiveServer("top", "{}") { r, e -> error = e ?: "answer $r" }
        host.idleUntil { error != null }
        // The assertion message is the error text itself, so a failure shows what came back.
        assertTrue(error, error!!.contains("ConnectException"))
    }
}
