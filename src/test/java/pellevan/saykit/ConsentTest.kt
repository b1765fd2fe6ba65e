/*
 * Drives the consent dialog during SayKit's start and after a revoke, and checks localized text
 * lookup. The lazy host tells the consent SDK that consent is required and writes the app key and
 * server url into the application metadata. It then builds the example activity and waits for the
 * first dialog. With that dialog up, it revokes and takes a snapshot, clicks accept, waits for
 * Done and takes a second snapshot. seen thus holds init state, GDPR status and applicability from
 * before and after the answer, followed by any dialog still showing. Later tests answer dialogs
 * through their buttons and check the gdpr_consent event.
 */
package pellevan.saykit

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Bundle
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.ConsentInformation
import example.ExampleGameActivity
import example.GameHost
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import pellevan.saykit.SayKitInitState.Consent
import pellevan.saykit.SayKitInitState.Done
import pellevan.saykit.SayKitLanguage.English
import pellevan.saykit.SayKitLanguage.French
import pellevan.saykit.SayKitLanguage.German
import pellevan.saykit.feature.consent.ConsentManager

/** The consent asked in the init and on revoke, and the localized texts. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    companion object {
        val seen = mutableListOf<Any>()
        /**
         * A dismissed dialog counts as none.
         */
        fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        /**
         * value1 is 1 after the positive button and 0 after the negative one, as the tests click
         * them.
         */
        fun answered(v: Int) = host.idleUntil {
            host.server.events.any { it.get("event").asString == "gdpr_consent" && it.get("value1").asInt == v }
        }
        fun gdpr() = listOf(SayKit.getInitState(), SayKit.getGdprStatus(), SayKit.isGdprApplicable())
        val host by lazy {
            ConsentInformation.isConsentRequired = true
            GameHost().apply {
                server.start()
                RuntimeEnvironment.getApplication().applicationInfo.metaData = Bundle().apply {
                    putString("saykit_app_key", "example-app-key")
                    putString("saykit_server_url", server.url)
                }
                // The activity is built here rather than through GameHost.start, so that the test
                // can act while the start waits on the consent step.
                activity = Robolectric.buildActivity(ExampleGameActivity::class.java).setup()
                idleUntil { dialog() != null }
                // A revoke while the start waits on the dialog must leave the state at Consent,
                // with status and applicability false.
                SayKit.revokeGdprConsent()
                seen.addAll(gdpr())
                dialog()!!.getButton(BUTTON_POSITIVE).performClick()
                idleUntil { SayKit.getInitState() == Done }
                // listOfNotNull adds the dialog only if one still shows, so the six-item
                // expectation proves that none remains after accepting.
                seen.addAll(gdpr() + listOfNotNull(dialog()))
            }
        }
    }

    @Test
    fun consentIsAskedInInitAndGatedUntilDone() {
        host
        assertEquals(listOf(Consent, false, false, Done, true, true), seen)
        answered(1)
    }

    @Test
    fun revokeAsksAgainAndFollowsTheConsentSdk() {
        host
        SayKit.revokeGdprConsent()
        host.idleUntil { dialog() != null }
        dialog()!!.getButton(BUTTON_NEGATIVE).performClick()
        answered(0)
        // After declining, the state stays Done, the status is false and GDPR still applies.
        assertEquals(listOf(Done, false, true), gdpr())
        host.idleUntil { AppLovinPrivacySettings.hasUserConsent == false }
        // A second ConsentManager init runs blocking on its own thread; the test waits for it to
        // end and requires that no dialog was shown.
        val restart = thread { runBlocking { ConsentManager(Components).init() } }
        host.idleUntil { !restart.isAlive }
        assertNull(dialog())
        // Once the consent SDK says consent is not required, a revoke makes GDPR inapplicable and
        // shows no dialog.
        ConsentInformation.isConsentRequired = false
        SayKit.revokeGdprConsent()
        host.idleUntil { !SayKit.isGdprApplicable() }
        assertEquals(listOf(Done, false, false), gdpr())
        assertNull(dialog())
    }

    @Test
    fun localizationFillsValuesInTheCurrentLanguage() {
        host
        fun text(key: String?) = SayKit.getLocalization(key, "Ana").let { it.text to it.language }
        assertEquals("Hello, Ana!" to English, text("greeting"))
        SayKit.Debug.changeLanguage(German)
        host.idleUntil { SayKit.getCurrentLanguage() == German }
        assertEquals("Hallo, Ana!" to German, text("greeting"))
        // Without arguments, the {0} placeholder stays in the text.
        assertEquals("Hallo, {0}!", SayKit.getLocalization("greeting").text)
        SayKit.Debug.changeLanguage(French)
        host.idleUntil { SayKit.getCurrentLanguage() == French }
        // For French, the greeting comes back as the English text and reports English as its
        // language.
        assertEquals("Hello, Ana!" to English, text("greeting"))
        // Empty and null keys count as missing, and a missing key yields empty text.
        assertEquals(listOf(true, false, false, false), listOf("greeting", "nope", "", null).map(SayKit::hasLocalization))
        assertEquals(listOf("", ""), listOf("nope", null).map { text(it).first })
    }
}
