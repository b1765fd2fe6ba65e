package pellevan.saykit.coroutines

import pellevan.saykit.domain.AdsManager
import pellevan.saykit.domain.MaxMediationWrapper

/** Starts the mediation SDK once consent is settled; AdsManager.waitInitialization waits for it. */
internal class PostIdfaAction() : suspend () -> Unit {
    override suspend fun invoke() {
        MaxMediationWrapper.init()
        AdsManager.initialization.complete(Unit)
    }
}
