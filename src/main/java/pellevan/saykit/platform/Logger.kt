package pellevan.saykit.platform

import android.util.Log
import pellevan.saykit.common.LocalConfig

interface Logger {
    fun logDebug(message: String)
    fun logWarning(message: String)
    fun logError(message: String, throwable: Throwable? = null)
}

/** Debug and warning lines are written only while logs are enabled in [localConfig]; errors always. */
fun Logger(localConfig: LocalConfig): Logger = object : Logger {
    override fun logDebug(message: String) {
        if (localConfig.logsEnabled) Log.d(TAG, message)
    }

    override fun logWarning(message: String) {
        if (localConfig.logsEnabled) Log.w(TAG, message)
    }

    override fun logError(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }
}

private const val TAG = "SayKit"
