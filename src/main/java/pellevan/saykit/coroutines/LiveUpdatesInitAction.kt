/*
 * Invoking starts the live updates manager reached through the initializer's dependencies.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.common.SayKitInitializer

internal class LiveUpdatesInitAction(private val services: SayKitInitializer) {

    suspend operator fun invoke() {
        services.dependencies.liveUpdatesManager.init()
    }
}
