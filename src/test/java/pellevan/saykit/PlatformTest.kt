/*
 * Checks SayKit's bridges to Firebase Messaging, Crashlytics, Firebase Analytics and Facebook app
 * events, reading the recording fields these SDK classes expose in this test setup. The lazy host
 * reads isFacebookSdkInitialized before starting, so a later test can show that Facebook became
 * initialized only through SayKit. A token callback that throws must not escape. It must turn into
 * an sk_exception event and a Crashlytics exception.
 */
package pellevan.saykit

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import example.GameHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.domain.NotificationManager

/** The notification token, the crash reports and the analytics and social SDKs. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    companion object {
        var fbBefore = true
        val host by lazy {
            fbBefore = SayKit.isFacebookSdkInitialized()
            GameHost().start()
        }
    }

    @Test
    fun tokenReachesCallbackAndThrowingCallbackIsReported() {
        host
        val token = FirebaseMessaging.getInstance().token
        // The token is requested during the start; the wait shows SayKit holds the same value.
        host.idleUntil { SayKit.getNotificationToken() == token }
        var got: String? = null
        SayKit.Callbacks.setNotificationTokenReceivedCallback { got = it }
        SayKit.requestNotificationToken()
        host.idleUntil { got != null }
        assertEquals(token, got)
        val e = RuntimeException("boom")
        SayKit.Callbacks.setNotificationTokenReceivedCallback { throw e }
        // Called directly and blocking so the throwing callback runs now; the test continues, so
        // the exception is not rethrown here.
        runBlocking { NotificationManager.requestNotificationToken() }
        val event = host.awaitEvent("sk_exception")
        // text1 names the class and method in brackets, and text2 holds the exception message.
        assertEquals("[NotificationManager][requestNotificationToken]", event.get("text1").asString)
        assertEquals("boom", event.get("text2").asString)
        assertTrue(e in FirebaseCrashlytics.getInstance().exceptions)
    }

    @Test
    fun crashReportsReachTheirSdk() {
        host
        val e = IllegalStateException("x")
        SayKit.logCrashlytics("crash line")
        SayKit.logCrashlyticsException(e)
        SayKit.setCrashlyticsParam("k", "v")
        // A key given without a value is stored as an empty string.
        SayKit.setCrashlyticsParam("empty")
        val crash = FirebaseCrashlytics.getInstance()
        assertEquals("crash line", crash.logs.last())
        assertTrue(e in crash.exceptions)
        assertEquals(mapOf("k" to "v", "empty" to ""), crash.customKeys.filterKeys { it in setOf("k", "empty") })
    }

    @Test
    fun analyticsAndSocialEventsReachTheirSdks() {
        host
        val params = Bundle().apply { putString("p", "x") }
        // Null names are passed in; the final name check shows no event with an empty name was
        // logged.
        SayKit.logFirebaseEvent(null)
        SayKit.logFacebookEvent(null)
        SayKit.logFirebaseEvent("fe", 2.5f, params)
        SayKit.logFirebaseEvent("fe0")
        SayKit.setFirebaseUserProperty("up", "v")
        SayKit.logFacebookEvent("fbe", 3f, params)
        val fa = FirebaseAnalytics.getInstance()
        val fe = fa.events.last { it.name == "fe" }.params!!
        assertEquals("x", fe.getString("p"))
        assertEquals(2.5, fe.getDouble("value"), 0.0)
        // The value goes into a separate bundle, since the caller's bundle has no "value" key
        // afterwards.
        assertFalse(params.containsKey("value"))
        // Without a value argument, no "value" parameter is added.
        assertFalse(fa.events.last { it.name == "fe0" }.params!!.containsKey("value"))
        assertEquals("v", fa.userProperties["up"])
        val fb = AppEventsLogger.events.last { it.name == "fbe" }
        assertEquals(3.0, fb.valueToSum, 0.0)
        assertEquals("x", fb.parameters!!.getString("p"))
        assertTrue((fa.events.map { it.name } + AppEventsLogger.events.map { it.name }).none { it.isEmpty() })
        // fbBefore is false, so Facebook was not initialized before SayKit started.
        assertFalse(fbBefore)
        host.idleUntil { FacebookSdk.isInitialized() }
        assertTrue(SayKit.isFacebookSdkInitialized())
    }
}
