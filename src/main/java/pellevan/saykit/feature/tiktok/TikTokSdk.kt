/*
 * Starts the TikTok SDK when init is called. It reads the app id from the manifest meta-data and
 * logs it first; the implementation is a local class that only the TikTokSdk factory creates.
 */
package pellevan.saykit.feature.tiktok

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.platform.Logger

/** Starts the TikTok SDK with the app's TikTok id, from the game's manifest. */
interface TikTokSdk {
    interface Dependencies {
        val context: Context
        val logger: Logger
        val manifestParameters: ManifestParameters
    }

    fun init()
}

fun TikTokSdk(dependencies: TikTokSdk.Dependencies): TikTokSdk {
    class TikTokSdkImpl(
        private val dependencies: TikTokSdk.Dependencies,
    ) : TikTokSdk, TikTokSdk.Dependencies by dependencies {
        override fun init() {
            // orEmpty turns a missing meta-data entry into an empty id, so initializeSdk is still
            // called.
            val ttAppId = manifestParameters.getString("saykit_tiktok_app_id").orEmpty()
            logger.logDebug("[TikTokSdk][init] ttAppId=$ttAppId")
            TikTokBusinessSdk.initializeSdk(context, ttAppId)
        }
    }

    return TikTokSdkImpl(dependencies)
}
