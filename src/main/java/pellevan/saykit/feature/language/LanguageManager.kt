package pellevan.saykit.feature.language

import java.util.Locale
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.Storage

interface LanguageManager {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val storage: Storage
    }

    /**
     * The language the game shows: the one [changeLanguage] set in this run, else the stored one
     * (the system language until [overrideLanguage] is called).
     */
    val currentLanguage: SayKitLanguage

    /** The device's language; English when the game has no localization for it. */
    val systemLanguage: SayKitLanguage

    /** Shows [language] in place of the system language, in this run and after a restart. */
    fun overrideLanguage(language: SayKitLanguage)

    /** Shows [language] for the rest of this run only, to test localization. */
    fun changeLanguage(language: SayKitLanguage)

    fun trackLanguage()
}

fun LanguageManager(dependencies: LanguageManager.Dependencies): LanguageManager {
    class LanguageManagerImpl(
        private val dependencies: LanguageManager.Dependencies,
    ) : LanguageManager, LanguageManager.Dependencies by dependencies {
        @Volatile
        private var changedLanguage: SayKitLanguage? = null

        override val currentLanguage: SayKitLanguage
            get() = changedLanguage ?: storage.language

        /** Read each time, so it follows a change of the device's language. */
        override val systemLanguage: SayKitLanguage
            get() {
                // The language tag gives the current ISO codes ("id", not the legacy "in").
                val code = Locale.getDefault().toLanguageTag().substringBefore('-')
                return SayKitLanguage.entries.firstOrNull { it.code == code } ?: SayKitLanguage.English
            }

        override fun overrideLanguage(language: SayKitLanguage) {
            // The override takes the place of a language changed for testing.
            changedLanguage = null
            storage.language = language
        }

        override fun changeLanguage(language: SayKitLanguage) {
            changedLanguage = language
        }

        override fun trackLanguage() {
            eventsTracker.track("language", text1 = currentLanguage.code, text2 = systemLanguage.code)
        }
    }

    return LanguageManagerImpl(dependencies)
}
