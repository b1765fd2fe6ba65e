package pellevan.saykit.feature.playing_time

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saykit.common.GameActivity
import pellevan.saykit.common.Storage
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

interface PlayingTimeManager {
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val currentDuration: CurrentDuration
        val gameActivity: GameActivity
        val storage: Storage
        val timeDiffer: TimeDiffer
    }

    /** Time the game has been in the foreground since it was installed. */
    val value: Duration
}

/** Starts counting when made: each foreground stretch is added to the stored time when it ends. */
fun PlayingTimeManager(dependencies: PlayingTimeManager.Dependencies): PlayingTimeManager {
    class PlayingTimeManagerImpl(
        private val dependencies: PlayingTimeManager.Dependencies,
    ) : PlayingTimeManager, PlayingTimeManager.Dependencies by dependencies {
        /** The part of a second the storage drops, kept for the next stretch. */
        @Volatile
        private var rest: Duration = Duration.ZERO

        /** When the current foreground stretch began; null in the background. */
        @Volatile
        private var resumedAt: Duration? = null

        override val value: Duration
            get() = storage.playingTime + rest + (resumedAt?.let { timeDiffer.getDiff(it) } ?: Duration.ZERO)

        init {
            // The storage is not read before a pause, so the init can migrate it first.
            coroutineScopeLogic.launch {
                gameActivity.resumes.collect { resumed ->
                    val start = resumedAt
                    if (resumed) {
                        resumedAt = currentDuration.value
                    } else if (start != null) {
                        val total = storage.playingTime + rest + timeDiffer.getDiff(start)
                        storage.playingTime = total
                        rest = total - storage.playingTime
                        resumedAt = null
                    }
                }
            }
        }
    }

    return PlayingTimeManagerImpl(dependencies)
}
