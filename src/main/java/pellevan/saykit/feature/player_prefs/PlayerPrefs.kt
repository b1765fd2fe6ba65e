package pellevan.saykit.feature.player_prefs

import android.content.Context
import java.io.File
import pellevan.saykit.common.ApplicationDirectories
import pellevan.saykit.common.EventsTracker

/** The game engine's PlayerPrefs file, where the game and the SDK keep their values. */
interface PlayerPrefs {
    interface Dependencies {
        val applicationDirectories: ApplicationDirectories
        val context: Context
        val eventsTracker: EventsTracker
    }

    /** Tracks the size of the file in bytes; 0 before anything is written to it. */
    fun trackSize()
}

fun PlayerPrefs(dependencies: PlayerPrefs.Dependencies): PlayerPrefs {
    class PlayerPrefsImpl(
        private val dependencies: PlayerPrefs.Dependencies,
    ) : PlayerPrefs, PlayerPrefs.Dependencies by dependencies {
        override fun trackSize() {
            val file = File(applicationDirectories.sharedPreferences, pellevan.saykit.unity.PlayerPrefs.fileName(context) + ".xml")
            eventsTracker.track("sk_player_prefs_size", value1 = file.length().toInt())
        }
    }

    return PlayerPrefsImpl(dependencies)
}
