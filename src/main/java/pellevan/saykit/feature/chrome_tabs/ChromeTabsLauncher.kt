/*
 * Waits until the game's activity exists, then opens the URL in a default Custom Tab over it on
 * the UI context.
 */
package pellevan.saykit.feature.chrome_tabs

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import kotlinx.coroutines.withContext
import pellevan.saykit.common.CoroutineContexts
import pellevan.saykit.common.GameActivity
import pellevan.saykit.platform.Logger

/** Opens web pages in a browser tab over the game's activity. */
interface ChromeTabsLauncher {
    interface Dependencies {
        val coroutineContexts: CoroutineContexts
        val gameActivity: GameActivity
        val logger: Logger
    }

    /** Waits for the game's activity when there is none yet. */
    suspend fun open(url: String)
}

fun ChromeTabsLauncher(dependencies: ChromeTabsLauncher.Dependencies): ChromeTabsLauncher {
    class ChromeTabsLauncherImpl(
        private val dependencies: ChromeTabsLauncher.Dependencies,
    ) : ChromeTabsLauncher, ChromeTabsLauncher.Dependencies by dependencies {
        override suspend fun open(url: String) {
            logger.logDebug("[ChromeTabsLauncher][open] url=$url")
            val activity = gameActivity.waitActivityCreated()
            withContext(coroutineContexts.ui) {
                // The builder has no options set, so the tab uses the library's default look.
                // Uri.parse does not check the URL.
                CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
            }
        }
    }

    return ChromeTabsLauncherImpl(dependencies)
}
