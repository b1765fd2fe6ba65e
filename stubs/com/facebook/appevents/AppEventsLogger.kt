// Stand-in for the Facebook SDK's app-events logger (not served by any registry here). It keeps
// every event any logger is given, so a run can read them back, and prints it.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppEventsLogger private constructor() {
    class Event(val name: String, val valueToSum: Double, val parameters: Bundle?)

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) {
        events.add(Event(eventName, valueToSum, parameters))
        println("[AppEventsLogger] event: $eventName $valueToSum $parameters")
    }

    companion object {
        val events = CopyOnWriteArrayList<Event>()

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
