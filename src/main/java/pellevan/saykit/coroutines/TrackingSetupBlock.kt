package pellevan.saykit.coroutines

import pellevan.saykit.common.SayKitInitializer

/** Starts the tracking SDKs in the platform step. */
internal class TrackingSetupBlock(private val services: SayKitInitializer) : suspend () -> Unit {
    override suspend fun invoke() {
        services.facebookSdkWrapper.init()
        services.tikTokSdk.init()
    }
}
