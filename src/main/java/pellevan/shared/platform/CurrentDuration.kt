package pellevan.shared.platform

import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

interface CurrentDuration {
    /** Monotonic time since boot, sleep included; only differences between readings mean anything. */
    val value: Duration
}

fun CurrentDuration(): CurrentDuration = object : CurrentDuration {
    override val value: Duration get() = SystemClock.elapsedRealtime().milliseconds
}
