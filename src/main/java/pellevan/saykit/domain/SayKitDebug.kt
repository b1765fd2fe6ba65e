package pellevan.saykit.domain

import android.content.pm.ApplicationInfo
import pellevan.saykit.ServiceLocator

object SayKitDebug {
    /** Turns the SDK's logs on in a debuggable build of the game. */
    fun InitDebugLogs() {
        val context = ServiceLocator.context.value
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            ServiceLocator.localConfig.value.setLogsEnabled(true)
        }
    }
}
