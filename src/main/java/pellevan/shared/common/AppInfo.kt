package pellevan.shared.common

import android.content.Context

interface AppInfo {
    class Version(val name: String, val code: Int)

    val version: Version
}

/** Reads the host application's version name and code from its package once. */
fun AppInfo(context: Context): AppInfo {
    @Suppress("DEPRECATION")
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    val version = AppInfo.Version(packageInfo.versionName ?: "", packageInfo.versionCode)
    return object : AppInfo {
        override val version = version
    }
}
