package pellevan.saykit.feature.say_catalogue

import android.net.Uri
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.feature.chrome_tabs.ChromeTabsLauncher
import pellevan.saykit.platform.Logger
import pellevan.saykit.util.callGameCallback

/** The game's manifest meta-data that holds the catalogue page address. */
private const val META_CATALOGUE_URL = "saykit_catalogue_url"

/** The catalogue of games is a web page opened in a browser tab. */
interface SayCatalogueManager {
    interface Dependencies {
        val chromeTabsLauncher: ChromeTabsLauncher
        val eventsTracker: EventsTracker
        val logger: Logger
        val manifestParameters: ManifestParameters
    }

    /** Logs the catalogue address the manifest gives; without one the catalogue is not shown. */
    suspend fun init()

    /**
     * Opens the catalogue for [placement] with the game's [params]; [callback] hears on the work
     * context whether it was shown.
     */
    suspend fun show(placement: String, params: String, callback: SayKitSayCatalogShownCallback)

    fun trackOffer(source: String)
}

fun SayCatalogueManager(dependencies: SayCatalogueManager.Dependencies): SayCatalogueManager {
    class SayCatalogueManagerImpl(
        private val dependencies: SayCatalogueManager.Dependencies,
    ) : SayCatalogueManager, SayCatalogueManager.Dependencies by dependencies {
        override suspend fun init() {
            logger.logDebug("[SayCatalogueManager][init] address=${manifestParameters.getString(META_CATALOGUE_URL)}")
        }

        override suspend fun show(placement: String, params: String, callback: SayKitSayCatalogShownCallback) {
            val address = manifestParameters.getString(META_CATALOGUE_URL)
            logger.logDebug("[SayCatalogueManager][show] placement=$placement address=$address")
            if (address != null) {
                eventsTracker.track("say_catalogue_show", text1 = placement, text2 = params)
                val url = Uri.parse(address).buildUpon()
                    .appendQueryParameter("placement", placement)
                    .appendQueryParameter("params", params)
                    .build()
                chromeTabsLauncher.open(url.toString())
            }
            callGameCallback("[SayCatalogueManager][callback]") { callback.invoke(address != null) }
        }

        override fun trackOffer(source: String) {
            eventsTracker.track("say_catalogue_offer", text1 = source)
        }
    }

    return SayCatalogueManagerImpl(dependencies)
}
