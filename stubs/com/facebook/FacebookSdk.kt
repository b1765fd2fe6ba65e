// Stand-in for the Facebook SDK's core (not served by any registry here). It keeps its own init
// state and the settings it is given, so a run can read them back, and prints them.
package com.facebook

import android.content.Context

object FacebookSdk {
    @Volatile
    var applicationContext: Context? = null
        private set

    @Volatile
    var autoLogAppEventsEnabled: Boolean = false
        private set

    @JvmStatic
    fun sdkInitialize(context: Context) {
        applicationContext = context.applicationContext
        println("[FacebookSdk] initialized for ${context.packageName}")
    }

    @JvmStatic
    fun isInitialized(): Boolean = applicationContext != null

    /** With this on, the SDK logs the app's in-app purchases by itself. */
    @JvmStatic
    fun setAutoLogAppEventsEnabled(flag: Boolean) {
        autoLogAppEventsEnabled = flag
        println("[FacebookSdk] auto log app events: $flag")
    }
}
