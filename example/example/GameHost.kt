package example

import android.os.Bundle
import android.os.Looper
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitInitState
import server.StubServer

/**
 * The host of a game under Robolectric: the server stand-in on 127.0.0.1, the values a game's
 * manifest carries, and the game's activity.
 */
class GameHost(
    val server: StubServer = StubServer(File("example/config.json"), File("example/live_updates.json")),
) {
    lateinit var activity: ActivityController<ExampleGameActivity>

    /** Starts the server and the game, and waits until the init is Done. */
    fun start(appKey: String = "example-app-key"): GameHost {
        server.start()
        RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
            putString("saykit_app_key", appKey)
            putString("saykit_server_url", server.url)
            putString("saykit_support_url", "https://example.com/support")
            putString("saykit_privacy_policy_url", "https://example.com/privacy")
        }
        activity = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
        idleUntil { SayKit.getInitState() == SayKitInitState.Done }
        return this
    }

    /** Runs the main thread's posted work until [condition] holds; fails after [timeoutMillis]. */
    fun idleUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until the server has an event named [name] and returns the last one. */
    fun awaitEvent(name: String) = run {
        idleUntil { server.events.any { it.get("event")?.asString == name } }
        server.events.last { it.get("event").asString == name }
    }
}
