package pellevan.saykit.feature.localization

import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitLocalization
import pellevan.saykit.feature.language.LanguageManager
import pellevan.saykit.feature.remote_config.RemoteConfigManager

/**
 * The game's texts come from the remote config's `localization` section: for each key, the text
 * by language code, e.g. `{"level_done": {"en": "Level {0} done", "de": "Level {0} geschafft"}}`.
 */
interface LocalizationManager {
    interface Dependencies {
        val languageManager: LanguageManager
        val remoteConfigManager: RemoteConfigManager
    }

    /**
     * The text of [key] in the current language, or in English where it has none, with val1..val5
     * put in place of {0}..{4} (a null value leaves its place as it is). An unknown key gives an
     * empty text.
     */
    fun getLocalization(
        key: String,
        val1: String? = null,
        val2: String? = null,
        val3: String? = null,
        val4: String? = null,
        val5: String? = null,
    ): SayKitLocalization

    /** Whether [key] has a text in the current language or in English. */
    fun hasLocalization(key: String): Boolean
}

fun LocalizationManager(dependencies: LocalizationManager.Dependencies): LocalizationManager {
    class LocalizationManagerImpl(
        private val dependencies: LocalizationManager.Dependencies,
    ) : LocalizationManager, LocalizationManager.Dependencies by dependencies {
        override fun getLocalization(
            key: String,
            val1: String?,
            val2: String?,
            val3: String?,
            val4: String?,
            val5: String?,
        ): SayKitLocalization {
            val texts = texts(key)
            val language = languageOf(texts)
            val text = listOf(val1, val2, val3, val4, val5)
                .foldIndexed(texts[language.code].orEmpty()) { index, text, value ->
                    if (value == null) text else text.replace("{$index}", value)
                }
            return SayKitLocalization(text, language)
        }

        override fun hasLocalization(key: String): Boolean {
            val texts = texts(key)
            return texts[languageOf(texts).code] != null
        }

        /** The texts of [key] by language code; none for an unknown key. */
        private fun texts(key: String): Map<String, String?> =
            remoteConfigManager.getRemoteConfig().localization[key].orEmpty()

        /** The current language where [texts] has it, English otherwise. */
        private fun languageOf(texts: Map<String, String?>): SayKitLanguage =
            languageManager.currentLanguage.takeIf { texts[it.code] != null } ?: SayKitLanguage.English
    }

    return LocalizationManagerImpl(dependencies)
}
