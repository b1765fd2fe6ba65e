package pellevan.saykit.domain

import com.facebook.FacebookSdk
import pellevan.saykit.ServiceLocator

object FBPurchaseManager {
    private val logger by ServiceLocator.logger

    /** Lets the social SDK log the game's in-app purchases by itself. */
    fun Initialize() {
        logger.logDebug("[FBPurchaseManager][Initialize]")
        FacebookSdk.setAutoLogAppEventsEnabled(true)
    }
}
