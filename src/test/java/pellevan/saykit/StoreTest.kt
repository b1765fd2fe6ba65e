/*
 * Checks premium, the in-app purchase check, the subscription centre, the rate popup, the support
 * page and the privacy link. Several tests use BillingClient.purchases lists, fed through the
 * recording Purchase objects shown. started pulls the next activity intent recorded by
 * Robolectric's instrumentation shadow, and sent lists server events by name prefix together with
 * their text1. Each started call consumes one intent, so the support test's two opens are read in
 * order.
 */
package pellevan.saykit

import android.app.Instrumentation
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.callInstanceMethod
import org.robolectric.util.ReflectionHelpers.getField
import pellevan.saykit.common.Storage
import java.util.concurrent.CopyOnWriteArrayList

/** Premium, the purchase check, subscriptions, the rate popup, the support page and privacy link. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    companion object {
        val host by lazy { GameHost().start() }
    }

    private fun started(): Intent {
        // mInstrumentation is read by reflection, and getNextStartedActivity returns null until an
        // intent is recorded.
        val started = shadowOf(getField<Instrumentation>(host.activity.get(), "mInstrumentation"))
        var intent: Intent? = null
        host.idleUntil { intent = callInstanceMethod(started, "getNextStartedActivity"); intent != null }
        return intent!!
    }

    /**
     * Pairs each event name with its raw text1 element.
     */
    private fun sent(prefix: String) = host.server.events.map { it.get("event").asString to it.get("text1") }
        .filter { it.first.startsWith(prefix) }

    @Test
    fun premiumIsKeptAndHoldsTheBanner() {
        host
        val banner = ServiceLocator.adBannerManager.value.visibilities
        SayKit.showBanner()
        // The visibility flag follows showBanner at once.
        assertTrue(banner.value)
        SayKit.enablePremium()
        // Premium hides the banner, and a later showBanner keeps it hidden; disabling premium
        // brings it back.
        host.idleUntil { SayKit.isPremium() && !banner.value }
        SayKit.showBanner()
        assertFalse(banner.value)
        // A new Storage reads the persisted premium flag.
        assertTrue(Storage(Components).premiums.value)
        SayKit.disablePremium()
        host.idleUntil { !SayKit.isPremium() && banner.value }
        assertFalse(Storage(Components).premiums.value)
    }

    @Test
    fun productCheckAnswersThroughTheCallback() {
        host
        val answers = CopyOnWriteArrayList<Pair<Boolean, Boolean>>()
        // Clears earlier answers, checks, and waits for the answer; single requires exactly one
        // callback per check.
        val check = { json: String ->
            answers.clear()
            SayKit.checkInAppProduct(json) { ok, paid -> answers.add(ok to paid) }
            host.idleUntil { answers.isNotEmpty() }
            answers.single()
        }
        // An unknown product is valid but not paid.
        assertEquals(true to false, check("""{"productId":"gems"}"""))
        BillingClient.purchases[BillingClient.INAPP] = mutableListOf(Purchase("coins"))
        assertEquals(true to true, check("""{"productId":"coins"}"""))
        // Broken JSON, a non-object value and an object without productId all answer false, false.
        listOf("{", "[1]", """{"id":"coins"}""").forEach { assertEquals(false to false, check(it)) }
    }

    @Test
    fun subscriptionCenterOpensAndExpiryAnswers() {
        host
        SayKit.openGooglePlaySubscriptionCenter("monthly")
        val uri = started().apply { assertEquals(Intent.ACTION_VIEW, action) }.data!!
        assertEquals("play.google.com", uri.host)
        assertEquals("monthly", uri.getQueryParameter("sku"))
        assertEquals(host.activity.get().packageName, uri.getQueryParameter("package"))
        assertEquals(0, SayKit.getSubscriptionExpirationTimestamp())
        BillingClient.purchases[BillingClient.SUBS] =
            mutableListOf(Purchase("a", 1_900_000_000_000), Purchase("b", 2_000_000_000_500), Purchase("c", 5))
        // The latest expiry, 2_000_000_000_500, divided by 1000 and truncated gives 2_000_000_000.
        assertEquals(2_000_000_000, SayKit.getSubscriptionExpirationTimestamp())
    }

    @Test
    fun ratePopupShowsOnce() {
        host
        assertFalse(SayKit.getRateAppStatus())
        assertTrue(SayKit.showRateAppPopup())
        assertTrue(SayKit.getRateAppStatus())
        // Once the status is set, both popups are refused.
        assertFalse(SayKit.showRateAppPopup())
        assertFalse(SayKit.showCustomRateAppPopup(5))
        // Clearing the stored flag directly allows the custom popup.
        pellevan.saykit.domain.Storage.rateAppPopupWasShowed = false
        assertTrue(SayKit.showCustomRateAppPopup(4))
        // Two ReviewManager log lines, one for each popup shown.
        host.idleUntil { ShadowLog.getLogsForTag("ReviewManager").size == 2 }
        // The custom event's value1 carries the argument 4.
        assertEquals(4, host.awaitEvent("sk_rate_app_custom_popup_show").get("value1").asInt)
        assertEquals(listOf("sk_rate_app_popup_show", "sk_rate_app_custom_popup_show"), sent("sk_rate").map { it.first })
    }

    @Test
    fun supportPageCarriesItsIdAndPrivacyLinkAnswers() {
        host
        val id = SayKit.openSupportPage("lvl 3")
        val uri = started().data!!
        assertEquals("example.com", uri.host)
        // The returned id is the request_id parameter of the opened page.
        assertEquals(id, uri.getQueryParameter("request_id"))
        assertEquals("lvl 3", uri.getQueryParameter("extra"))
        val next = SayKit.openSupportPage()
        assertNotEquals(id, next)
        // Without an argument the extra parameter is empty, and a new id is issued.
        started().data!!.run { assertEquals(next to "", getQueryParameter("request_id") to getQueryParameter("extra")) }
        assertEquals("https://example.com/privacy", SayKit.getPrivacyPolicyLink())
        host.idleUntil { sent("sk_support").size == 2 }
        // The support events carry both ids in text1, in the order opened.
        assertEquals(listOf(id, next), sent("sk_support").map { it.second.asString })
    }
}
