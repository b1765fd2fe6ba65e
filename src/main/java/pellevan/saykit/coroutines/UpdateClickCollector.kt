/*
 * Reacts to each update click emitted on a flow: it logs the click, tracks an analytics event,
 * then opens the store deep link built by the host's factory.
 */
package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.FlowCollector
import pellevan.saykit.feature.app_update.AppUpdateController

class UpdateClickCollector(
    val controller: AppUpdateController
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        controller.host.logger.logDebug("[AppUpdateManager][onUpdateClick]")
        controller.host.eventsTracker.track("sk_app_update_popup_click")
        controller.host.storeDeepLinkLauncher.open(controller.host.storeDeepLinkFactory.create())
    }
}
