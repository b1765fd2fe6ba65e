/*
 * Forwards app events to the social SDK's AppEventsLogger and logs each one through Logger first.
 * Callers get it only from the factory function, which wraps a local class that delegates its
 * dependencies.
 */
package pellevan.saykit.platform

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

/** Hands app events on to the social SDK's app-events logger. */
interface AppEventsLoggerWrapper {
    interface Dependencies {
        val context: Context
        val logger: Logger
    }

    fun logEvent(name: String, valueToSum: Float, params: Bundle?)
}

fun AppEventsLoggerWrapper(dependencies: AppEventsLoggerWrapper.Dependencies): AppEventsLoggerWrapper {
    class AppEventsLoggerWrapperImpl(
        private val dependencies: AppEventsLoggerWrapper.Dependencies,
    ) : AppEventsLoggerWrapper, AppEventsLoggerWrapper.Dependencies by dependencies {
        /**
         * Made once per wrapper from the context and reused for every event.
         */
        private val appEventsLogger = AppEventsLogger.newLogger(context)

        override fun logEvent(name: String, valueToSum: Float, params: Bundle?) {
            logger.logDebug("[AppEventsLoggerWrapper][logEvent] name=$name, valueToSum=$valueToSum, params=$params")
            // The SDK takes the sum as a Double, so the Float is widened.
            appEventsLogger.logEvent(name, valueToSum.toDouble(), params)
        }
    }

    return AppEventsLoggerWrapperImpl(dependencies)
}
