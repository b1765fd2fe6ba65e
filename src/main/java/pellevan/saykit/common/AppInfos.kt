/*
 * Small read-only sources of facts about the device, the SDK build, the app version and the
 * process uptime, each built by a factory function that returns an anonymous object. Device and
 * SDK values are fixed once the object is made. The version with segment and the uptime are worked
 * out again at every read, so they follow later config updates and the clock.
 */
package pellevan.saykit.common

import android.os.Build
import android.os.Process
import android.os.SystemClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import pellevan.shared.common.AppInfo

interface DeviceInfo {
    val name: String
    val os: String
}

fun DeviceInfo(): DeviceInfo = object : DeviceInfo {
    override val name: String = Build.MODEL
    override val os: String = Build.VERSION.RELEASE
}

interface SdkInfo {
    val code: Int
    val name: String
}

fun SdkInfo(): SdkInfo = object : SdkInfo {
    override val code = 10000
    override val name = "1.0.0"
}

interface SdkVersions {
    val sayPromo: String
}

fun SdkVersions(): SdkVersions = object : SdkVersions {
    override val sayPromo = "1.0.0"
}

interface AppVersionWithSegment {
    /** The app's version name, followed by the analytic segment the game chose, if any. */
    val value: String
}

fun AppVersionWithSegment(appInfo: AppInfo, localConfig: LocalConfig): AppVersionWithSegment =
    object : AppVersionWithSegment {
        override val value: String
            get() {
                val segment = localConfig.config?.overrideAnalyticSegment ?: -1
                // A segment of 3 with version name "2.1" gives "2.1_3". A missing config, or a
                // negative segment, gives plain "2.1".
                return if (segment >= 0) "${appInfo.version.name}_$segment" else appInfo.version.name
            }
    }

interface TimeFromAppStart {
    /** Time since this process started. */
    val value: Duration
}

fun TimeFromAppStart(): TimeFromAppStart = object : TimeFromAppStart {
    // Both readings come from the elapsed-realtime clock, which keeps counting through deep sleep,
    // so sleep time is included.
    override val value: Duration
        get() = (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()).milliseconds
}
