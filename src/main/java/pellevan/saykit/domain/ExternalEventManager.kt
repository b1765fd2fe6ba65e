package pellevan.saykit.domain

import android.os.Bundle
import pellevan.saykit.ServiceLocator

/** Events the SDK itself sends to the social and analytics SDKs. */
object ExternalEventManager {
    private val appEventsLoggerWrapper by ServiceLocator.appEventsLoggerWrapper
    private val firebaseAnalyticsWrapper by ServiceLocator.firebaseAnalyticsWrapper

    /** Tells the social SDK the app was opened, as its activate-app event. */
    fun PingFacebook() {
        appEventsLoggerWrapper.logEvent("fb_mobile_activate_app", 0f, null)
    }

    /** A paid ad impression as the analytics SDK's ad_impression event; [value] is the revenue in USD. */
    fun TrackFirebaseAdImpressionEvent(networkName: String, adUnitId: String, adFormat: String, value: Float) {
        val params = Bundle().apply {
            putString("ad_platform", "appLovin")
            putString("ad_source", networkName)
            putString("ad_format", adFormat)
            putString("ad_unit_name", adUnitId)
            putString("currency", "USD")
        }
        firebaseAnalyticsWrapper.logEvent("ad_impression", value, params)
    }
}
