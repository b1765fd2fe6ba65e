/*
 * Invoking triggers AttributionManager.RunAttribution with no arguments or captured state.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.domain.AttributionManager

class RunAttributionAction {

    suspend operator fun invoke() {
        AttributionManager.RunAttribution()
    }
}
