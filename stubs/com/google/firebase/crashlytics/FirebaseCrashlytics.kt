// Stand-in for Firebase Crashlytics, the crash-report SDK (not served by any registry here). It keeps
// the log lines, exceptions and custom keys it is given, so a run can read them back, and prints them.
package com.google.firebase.crashlytics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {
    val logs = CopyOnWriteArrayList<String>()
    val exceptions = CopyOnWriteArrayList<Throwable>()
    val customKeys = ConcurrentHashMap<String, String>()

    fun log(message: String) {
        logs.add(message)
        println("[FirebaseCrashlytics] log: $message")
    }

    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
        println("[FirebaseCrashlytics] exception: $throwable")
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        println("[FirebaseCrashlytics] key: $key=$value")
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
