package pellevan.saykit.common

import android.content.Context
import android.os.Build
import android.os.PowerManager
import pellevan.saykit.platform.Logger

/** Names of the thermal statuses of [PowerManager], from THERMAL_STATUS_NONE (0) up. */
private val THERMAL_STATES = listOf("none", "light", "moderate", "severe", "critical", "emergency", "shutdown")

interface PowerTracker {
    interface Dependencies {
        val context: Context
        val eventsTracker: EventsTracker
        val logger: Logger
    }

    /** The device's thermal status now, such as "none" or "severe"; "unknown" before Android 10. */
    val thermalState: String

    /** Tracks the thermal status from now on: the system reports the present one and each change. */
    fun init()
}

fun PowerTracker(dependencies: PowerTracker.Dependencies): PowerTracker {
    class PowerTrackerImpl(
        private val dependencies: PowerTracker.Dependencies,
    ) : PowerTracker, PowerTracker.Dependencies by dependencies {
        private val powerManager by lazy { context.getSystemService(Context.POWER_SERVICE) as PowerManager }

        override val thermalState: String
            get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) "unknown" else name(powerManager.currentThermalStatus)

        override fun init() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
            powerManager.addThermalStatusListener { status ->
                logger.logDebug("[PowerTracker] thermalStatus=$status")
                eventsTracker.track("sk_thermal_state", value1 = status, text1 = name(status))
            }
        }

        private fun name(status: Int) = THERMAL_STATES.getOrElse(status) { "unknown" }
    }

    return PowerTrackerImpl(dependencies)
}
