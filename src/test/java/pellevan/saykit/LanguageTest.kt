/*
 * Checks that the current language follows Locale.getDefault() until overrideLanguage or
 * Debug.changeLanguage sets one. It also checks that RuntimeInfo.language reports the system
 * locale regardless of the override. The first language event sends "en" from the test's default
 * locale.
 */
package pellevan.saykit

import example.GameHost
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKitLanguage.French
import pellevan.saykit.SayKitLanguage.German
import pellevan.saykit.SayKitLanguage.Polish
import pellevan.saykit.SayKitLanguage.Spanish
import pellevan.saykit.unity.PlayerPrefs

/** The current language follows the system until overridden; the override is stored. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    companion object {
        val host by lazy { GameHost().start() }
    }

    @Test
    fun languageFollowsSystemUntilOverridden() {
        assertEquals("en", host.awaitEvent("language").get("text1").asString)
        Locale.setDefault(Locale.GERMANY)
        assertEquals(German, SayKit.getCurrentLanguage())
        assertEquals("de", SayKit.RuntimeInfo.language)
        SayKit.overrideLanguage(French)
        host.idleUntil { SayKit.getCurrentLanguage() == French }
        Locale.setDefault(Locale.ITALY)
        // The French override wins over the Italian locale, while RuntimeInfo still says "it".
        assertEquals(French, SayKit.getCurrentLanguage())
        assertEquals("it", SayKit.RuntimeInfo.language)
        SayKit.Debug.changeLanguage(Spanish)
        host.idleUntil { SayKit.getCurrentLanguage() == Spanish }
        // Both overrides are cleared before Polish is set, so the stored value below comes from
        // overrideLanguage alone.
        SayKit.overrideLanguage(null)
        SayKit.Debug.changeLanguage(null)
        SayKit.overrideLanguage(Polish)
        host.idleUntil { SayKit.getCurrentLanguage() == Polish }
        assertEquals("pl", PlayerPrefs.sharedPreferences.getString("SAYKIT_LANGUAGE", null))
        Locale.setDefault(Locale.forLanguageTag("sw"))
        // A system language with no SayKitLanguage match is reported as "en".
        assertEquals("en", SayKit.RuntimeInfo.language)
    }
}
