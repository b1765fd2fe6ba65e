/*
 * Reads the app's manifest meta-data once, on first use, and serves the SDK's settings from it.
 * AppKeyImpl takes its value from here.
 */
package pellevan.saykit.common

import android.content.Context
import android.content.pm.PackageManager

/** The values the game's manifest gives the SDK as application meta-data. */
interface ManifestParameters {
    val appKey: String

    /** Address of the SDK's server, such as "https://host:port". */
    val serverUrl: String

    fun getString(name: String): String?
}

fun ManifestParameters(context: Context): ManifestParameters = object : ManifestParameters {
    private val metaData by lazy {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }

    // A missing key reads as an empty string rather than null.
    override val appKey: String get() = getString("saykit_app_key").orEmpty()

    override val serverUrl: String get() = getString("saykit_server_url").orEmpty()

    // Any meta-data value, such as an integer, is turned into its string form. A missing bundle or
    // key gives null.
    override fun getString(name: String): String? = metaData?.get(name)?.toString()
}

class AppKeyImpl(
    private val dependencies: AppKey.Dependencies,
) : AppKey, AppKey.Dependencies by dependencies {
    override val value: String get() = manifestParameters.appKey
}
