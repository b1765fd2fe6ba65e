package pellevan.saykit.domain

import pellevan.saykit.ServiceLocator
import pellevan.saykit.unity.PlayerPrefs

private const val KEY_AD_SPENT = "SAYKIT_AD_SPENT"

/** The player's state that analytics events carry: level, currencies and time spent on ads. */
object UserStateService {
    private val eventsTracker by ServiceLocator.eventsTracker
    private val storage by ServiceLocator.storage

    /** Set by Debug.overrideTrackLevel for this run; null when not overridden. */
    @Volatile
    private var overriddenLevel: Int? = null

    /** The level events carry: the overridden one, else [level]. */
    fun trackLevel(level: Int = storage.level): Int = overriddenLevel ?: level

    fun overrideTrackLevel(level: Int) {
        overriddenLevel = level
    }

    /** Adds the seconds of an ad shown to the player's total. */
    fun AddAdSpent(seconds: Int) {
        PlayerPrefs.SetInt(KEY_AD_SPENT, PlayerPrefs.GetInt(KEY_AD_SPENT) + seconds)
    }

    fun FinishTutorial() {
        eventsTracker.track("tutorial_completed", value1 = trackLevel())
    }

    /** Tracks the state the player starts this session with. */
    fun SessionStart() {
        eventsTracker.track(
            event = "session_start",
            value1 = trackLevel(),
            value2 = storage.currencySoft,
            value3 = storage.currencyHard,
            value4 = PlayerPrefs.GetInt(KEY_AD_SPENT),
        )
    }
}
