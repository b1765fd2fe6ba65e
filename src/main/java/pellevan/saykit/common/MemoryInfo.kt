/*
 * Reads the device's memory from the activity manager and reports it through the events tracker.
 * MemoryTracker reads free and total from MemoryInfo, and each of those queries the system anew,
 * so one tracked event carries two separate readings.
 */
package pellevan.saykit.common

import android.app.ActivityManager
import android.content.Context

/**
 * 1,048,576 bytes, an Int that is widened to Long when dividing the Long memory fields.
 */
private const val MB = 1024 * 1024

/** The device's memory in MB, read at each call. */
interface MemoryInfo {
    interface Dependencies {
        val context: Context
    }

    /** Memory available to apps now. */
    val free: Int
    val total: Int
}

fun MemoryInfo(dependencies: MemoryInfo.Dependencies): MemoryInfo {
    class MemoryInfoImpl(
        private val dependencies: MemoryInfo.Dependencies,
    ) : MemoryInfo, MemoryInfo.Dependencies by dependencies {
        /**
         * Integer division truncates: 1,610,612,736 bytes available gives 1536 MB, and anything
         * under 1 MB gives 0.
         */
        override val free: Int get() = (read().availMem / MB).toInt()

        override val total: Int get() = (read().totalMem / MB).toInt()

        private fun read() = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
        }
    }

    return MemoryInfoImpl(dependencies)
}

interface MemoryTracker {
    interface Dependencies {
        val eventsTracker: EventsTracker
        val memoryInfo: MemoryInfo
    }

    /** Tracks the free and the total memory in MB. */
    fun trackAvailableMemory()
}

fun MemoryTracker(dependencies: MemoryTracker.Dependencies): MemoryTracker {
    class MemoryTrackerImpl(
        private val dependencies: MemoryTracker.Dependencies,
    ) : MemoryTracker, MemoryTracker.Dependencies by dependencies {
        override fun trackAvailableMemory() {
            eventsTracker.track("available_memory", value1 = memoryInfo.free, value2 = memoryInfo.total)
        }
    }

    return MemoryTrackerImpl(dependencies)
}
