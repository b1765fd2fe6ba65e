// Stand-in for Google Play services' advertising id client (not served by any registry here).
// Like the device service, it keeps one random id per device, here in the app's preferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        /** Set by a run to play a device where the player limited ad tracking. */
        @JvmStatic
        var limitAdTracking: Boolean = false

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preferences = context.getSharedPreferences("advertising_id_stub", Context.MODE_PRIVATE)
            val id = preferences.getString("id", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
            return Info(id, limitAdTracking)
        }
    }
}
