package pellevan.saykit.feature.support_page

import android.net.Uri
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.coroutines.openChromeTab
import pellevan.saykit.feature.chrome_tabs.ChromeTabsLauncher
import pellevan.saykit.platform.Logger

/** The game's manifest meta-data that holds the support page address. */
private const val META_SUPPORT_URL = "saykit_support_url"

interface SupportPage {
    interface Dependencies {
        val chromeTabsLauncher: ChromeTabsLauncher
        val eventsTracker: EventsTracker
        val logger: Logger
        val manifestParameters: ManifestParameters
    }

    /**
     * Opens the support page with the request [id] and the game's [extra] as query parameters.
     * Without an address in the manifest nothing opens.
     */
    suspend fun open(id: String, extra: String?)
}

fun SupportPage(dependencies: SupportPage.Dependencies): SupportPage {
    class SupportPageImpl(
        private val dependencies: SupportPage.Dependencies,
    ) : SupportPage, SupportPage.Dependencies by dependencies {
        override suspend fun open(id: String, extra: String?) {
            val address = manifestParameters.getString(META_SUPPORT_URL)
            logger.logDebug("[SupportPage][open] id=$id address=$address")
            if (address == null) return
            // The id in the event lets a support request be matched to the player's events.
            eventsTracker.track("sk_support_page_open", text1 = id, text2 = extra)
            val url = Uri.parse(address).buildUpon()
                .appendQueryParameter("request_id", id)
                .appendQueryParameter("extra", extra.orEmpty())
                .build()
            openChromeTab(chromeTabsLauncher, url.toString())
        }
    }

    return SupportPageImpl(dependencies)
}
