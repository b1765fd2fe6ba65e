package pellevan.shared.common

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import pellevan.shared.platform.CurrentDuration

interface TimeDiffer {
    /** Time passed since [start], a reading of [CurrentDuration]. */
    fun getDiff(start: Duration): Duration

    /** Time passed since [startMillis], a reading of [CurrentDuration] in milliseconds. */
    fun getDiff(startMillis: Long): Duration = getDiff(startMillis.milliseconds)
}

fun TimeDiffer(currentDuration: CurrentDuration): TimeDiffer = object : TimeDiffer {
    override fun getDiff(start: Duration): Duration = currentDuration.value - start
}
