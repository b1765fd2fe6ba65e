/*
 * Contracts for the app's directories, its connectivity and the experiment device id, each with a
 * Dependencies interface listing what an implementation is given.
 */
package pellevan.saykit.common

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.platform.Logger

interface ApplicationDirectories {
    interface Dependencies {
        val context: Context
    }

    /**
     * Nullable, unlike the internal directory, so every caller must handle its absence.
     */
    val filesExternal: File?
    val filesInternal: File
    val sharedPreferences: File
}

interface ConnectionInfo {
    interface Dependencies {
        val context: Context
        val logger: Logger
    }

    /** Whether the device has an internet connection over cellular or Wi-Fi. */
    val connections: StateFlow<Boolean>
}

interface ExperimentDeviceId {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val logger: Logger
        val storage: Storage
    }

    val value: String?

    fun update(value: String?)
}
