/*
 * Formats the current wall-clock time as a UTC timestamp string.
 */
package pellevan.shared.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

interface CurrentDateTime {
    /** The wall-clock time now, in UTC, as "yyyy-MM-dd HH:mm:ss". */
    val value: String
}

fun CurrentDateTime(): CurrentDateTime = object : CurrentDateTime {
    // A new formatter on every read, so no SimpleDateFormat instance is shared between threads.
    override val value: String
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())
}
