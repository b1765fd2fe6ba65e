/*
 * Two small helpers for the app's store page. The factory builds a market details link from the
 * package name. The launcher waits for the game's activity and opens a link with an ACTION_VIEW
 * intent on the UI context.
 */
package pellevan.saykit.feature.app_update

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.GameActivity
import pellevan.saykit.platform.Logger

/** Makes the link to this app's page in the store. */
interface StoreDeepLinkFactory {
    interface Dependencies {
        val context: Context
    }

    fun create(): Uri
}

fun StoreDeepLinkFactory(dependencies: StoreDeepLinkFactory.Dependencies): StoreDeepLinkFactory {
    class StoreDeepLinkFactoryImpl(
        private val dependencies: StoreDeepLinkFactory.Dependencies,
    ) : StoreDeepLinkFactory, StoreDeepLinkFactory.Dependencies by dependencies {
        override fun create(): Uri = Uri.parse("market://details?id=${context.packageName}")
    }

    return StoreDeepLinkFactoryImpl(dependencies)
}

/** Opens a store link with an ACTION_VIEW intent on the game's activity. */
interface StoreDeepLinkLauncher {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val gameActivity: GameActivity
        val logger: Logger
    }

    /** Waits for the game's activity when there is none yet. */
    suspend fun open(link: Uri)
}

fun StoreDeepLinkLauncher(dependencies: StoreDeepLinkLauncher.Dependencies): StoreDeepLinkLauncher {
    class StoreDeepLinkLauncherImpl(
        private val dependencies: StoreDeepLinkLauncher.Dependencies,
    ) : StoreDeepLinkLauncher, StoreDeepLinkLauncher.Dependencies by dependencies {
        override suspend fun open(link: Uri) {
            logger.logDebug("[StoreDeepLinkLauncher][open] link=$link")
            // This suspends until the game's activity has been created.
            val activity = gameActivity.waitActivityCreated()
            // startActivity runs on the UI context. If no app handles the link, the exception it
            // throws goes to the caller.
            withContext(coroutineContexts.ui) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, link))
            }
        }
    }

    return StoreDeepLinkLauncherImpl(dependencies)
}
