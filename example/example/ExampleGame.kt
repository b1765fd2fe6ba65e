/*
 * Drives one scripted session of the example game: GameHost starts the local server and the
 * activity and waits for init to reach Done, then each SayKit call is followed by idleUntil, which
 * pumps the main looper until the asynchronous result has arrived.
 */
package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit

/**
 * Runs the example game under Robolectric against the server stand-in: the start, then a few
 * calls of a game, printing what came back.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleGame {
    @Test
    fun run() {
        val host = GameHost().start()
        try {
            println("[game] game settings: ${SayKit.getGameSettingsJson()}")
            println("[game] language: ${SayKit.getCurrentLanguage()}, device ${SayKit.RuntimeInfo.deviceModel}")
            println("[game] greeting: ${SayKit.getLocalization("greeting", "player").text}")
            SayKit.trackLevelStarted(1)
            SayKit.trackLevelCompleted(1, score = 300)
            // Blocks until the server has received level_completed, showing the event left the
            // device.
            host.awaitEvent("level_completed")
            host.idleUntil { SayKit.isInterstitialAvailable("level_end") }
            var closed = false
            println("[game] interstitial shown: ${SayKit.showInterstitial("level_end") { closed = true }}")
            host.idleUntil { closed }
            println("[game] interstitial closed")
            var answer: String? = null
            SayKit.requestLiveServer("leaderboard", """{"score":300}""") { response, error ->
                answer = response ?: error
            }
            host.idleUntil { answer != null }
            println("[game] live server answered: $answer")
        } finally {
            // Runs even when a step times out, so the server never outlives the test.
            host.server.stop()
        }
    }
}
