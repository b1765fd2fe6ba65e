// Stand-in for Firebase Analytics (not served by any registry here). It keeps the events and user
// properties it is given, so a run can read them back, prints them, and makes one app instance id
// per run.
package com.google.firebase.analytics

import android.os.Bundle
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    class Event(val name: String, val params: Bundle?)

    val events = CopyOnWriteArrayList<Event>()
    val userProperties = ConcurrentHashMap<String, String>()
    val appInstanceId: String = UUID.randomUUID().toString()

    fun logEvent(name: String, params: Bundle?) {
        events.add(Event(name, params))
        println("[FirebaseAnalytics] event: $name $params")
    }

    /** A null value clears the property. */
    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
        println("[FirebaseAnalytics] user property: $name=$value")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(): FirebaseAnalytics = instance
    }
}
