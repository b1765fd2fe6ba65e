package pellevan.saykit.domain

import attribution.AttributionSdk
import pellevan.saykit.ServiceLocator

object AttributionManager {
    private val logger by ServiceLocator.logger
    private val manifestParameters by ServiceLocator.manifestParameters
    private val userId by ServiceLocator.userId

    /** Starts the attribution SDK with the game's key from its manifest, under the SDK's user id. */
    fun RunAttribution() {
        val key = manifestParameters.getString("saykit_attribution_key").orEmpty()
        logger.logDebug("[AttributionManager][RunAttribution] key=$key, userId=${userId.value}")
        AttributionSdk.start(key, userId.value)
    }
}
