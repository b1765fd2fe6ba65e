package pellevan.saykit.platform

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Hands events and user properties on to the analytics SDK. */
interface FirebaseAnalyticsWrapper {
    interface Dependencies {
        val logger: Logger
    }

    /** The SDK's events carry no separate sum, so a non-zero [valueToSum] goes in the params as "value". */
    fun logEvent(name: String, valueToSum: Float, params: Bundle?)
    fun setUserProperty(key: String, value: String?)
    suspend fun getAppInstanceId(): String?
}

fun FirebaseAnalyticsWrapper(dependencies: FirebaseAnalyticsWrapper.Dependencies): FirebaseAnalyticsWrapper {
    class FirebaseAnalyticsWrapperImpl(
        private val dependencies: FirebaseAnalyticsWrapper.Dependencies,
    ) : FirebaseAnalyticsWrapper, FirebaseAnalyticsWrapper.Dependencies by dependencies {
        private val analytics = FirebaseAnalytics.getInstance()

        override fun logEvent(name: String, valueToSum: Float, params: Bundle?) {
            logger.logDebug("[FirebaseAnalyticsWrapper][logEvent] name=$name, valueToSum=$valueToSum, params=$params")
            // A copy, so the caller's bundle is left as it was.
            val bundle = Bundle()
            params?.let { bundle.putAll(it) }
            if (valueToSum != 0f) bundle.putDouble("value", valueToSum.toDouble())
            analytics.logEvent(name, bundle)
        }

        override fun setUserProperty(key: String, value: String?) {
            logger.logDebug("[FirebaseAnalyticsWrapper][setUserProperty] key=$key, value=$value")
            analytics.setUserProperty(key, value)
        }

        override suspend fun getAppInstanceId(): String? = analytics.appInstanceId
    }

    return FirebaseAnalyticsWrapperImpl(dependencies)
}
