/*
 * Applies the given language as an override through SayKit's global language manager.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKit
import pellevan.saykit.SayKitLanguage

class LanguageOverrideJob(
    private val language: SayKitLanguage
) {

    fun run() {
        SayKit.languageManager.overrideLanguage(language)
    }
}
