/*
 * Invoking starts the catalogue manager reached through the initializer's dependencies.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.common.SayKitInitializer

internal class SayCatalogueInitAction(private val services: SayKitInitializer) {

    suspend operator fun invoke() {
        services.dependencies.sayCatalogueManager.init()
    }
}
