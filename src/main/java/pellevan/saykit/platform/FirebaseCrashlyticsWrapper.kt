/*
 * Passes crash-report log lines, caught exceptions and custom keys to the FirebaseCrashlytics
 * instance, and mirrors each call to Logger as a debug line first. The implementation is a local
 * class made by the factory function.
 */
package pellevan.saykit.platform

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Hands log lines, caught exceptions and custom keys on to the crash-report SDK. */
interface FirebaseCrashlyticsWrapper {
    interface Dependencies {
        val logger: Logger
    }

    fun log(message: String)
    fun recordException(throwable: Throwable)
    fun setCustomKey(key: String, value: String)
}

fun FirebaseCrashlyticsWrapper(dependencies: FirebaseCrashlyticsWrapper.Dependencies): FirebaseCrashlyticsWrapper {
    class FirebaseCrashlyticsWrapperImpl(
        private val dependencies: FirebaseCrashlyticsWrapper.Dependencies,
    ) : FirebaseCrashlyticsWrapper, FirebaseCrashlyticsWrapper.Dependencies by dependencies {
        /**
         * Fetched once, when the wrapper is built, and reused by all three methods.
         */
        private val crashlytics = FirebaseCrashlytics.getInstance()

        override fun log(message: String) {
            // The debug copy appears only while logs are enabled in LocalConfig; the crash-report
            // line is passed on either way.
            logger.logDebug("[FirebaseCrashlyticsWrapper][log] message=$message")
            crashlytics.log(message)
        }

        override fun recordException(throwable: Throwable) {
            logger.logDebug("[FirebaseCrashlyticsWrapper][recordException] throwable=$throwable")
            crashlytics.recordException(throwable)
        }

        override fun setCustomKey(key: String, value: String) {
            logger.logDebug("[FirebaseCrashlyticsWrapper][setCustomKey] key=$key, value=$value")
            crashlytics.setCustomKey(key, value)
        }
    }

    return FirebaseCrashlyticsWrapperImpl(dependencies)
}
