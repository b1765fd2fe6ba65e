/*
 * Holds a config, a game-start source and a timestamp so that game-start initialization can run
 * later. Invoking passes all three unchanged to SayKit.initializer.initFromGameStart.
 */
package pellevan.saykit.coroutines

import kotlin.time.Duration
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig

class InitFromGameStartAction(
    private val config: SayKitConfig,
    private val gameStartSource: String,
    private val timestamp: Duration,
) {
    suspend operator fun invoke() {
        SayKit.initializer.initFromGameStart(
            config,
            gameStartSource,
            timestamp,
        )
    }
}
