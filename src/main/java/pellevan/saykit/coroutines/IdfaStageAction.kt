package pellevan.saykit.coroutines

import pellevan.saykit.common.SayKitInitializer

/** Reads the advertising id again once consent is settled, and the user id with it. */
internal class IdfaStageAction(private val services: SayKitInitializer) : suspend () -> Unit {
    override suspend fun invoke() {
        services.advertisingId.init()
        services.userId.update()
    }
}
