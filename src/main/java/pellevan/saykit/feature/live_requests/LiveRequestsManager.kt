/*
 * Sends a game-named request to the live server and hands the outcome to a game callback.
 * request() builds the URL from the manifest's server address, posts the JSON body with a
 * ten-second timeout and reads the reply as UTF-8 text. Any exception is logged and turned into an
 * error string. callGameCallback is reached on both paths, with at most one of response and error
 * non-null.
 */
package pellevan.saykit.feature.live_requests

import kotlin.time.Duration.Companion.seconds
import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.platform.Logger
import pellevan.saykit.platform.NetworkClient
import pellevan.saykit.util.callGameCallback
import pellevan.saykit.util.suspendReadUtf8StringSafety

/** Requests to the live server, named by the game; the answer goes back to the game's callback. */
interface LiveRequestsManager {
    interface Dependencies {
        val logger: Logger
        val manifestParameters: ManifestParameters
        val networkClient: NetworkClient
    }

    /** Posts [json] to the live server's [name] and calls [callback] with its answer or the error. */
    suspend fun request(name: String?, json: String?, callback: SayKitRequestLiveServerCallback)
}

fun LiveRequestsManager(dependencies: LiveRequestsManager.Dependencies): LiveRequestsManager {
    class LiveRequestsManagerImpl(
        dependencies: LiveRequestsManager.Dependencies,
    ) : LiveRequestsManager, LiveRequestsManager.Dependencies by dependencies {
        override suspend fun request(name: String?, json: String?, callback: SayKitRequestLiveServerCallback) {
            var response: String? = null
            var error: String? = null
            try {
                // With name "score" the path ends in /live/score, while a null name leaves it
                // ending in /live/. toHttpUrl throws on a malformed address, which the catch
                // reports like a network failure.
                val url = (manifestParameters.serverUrl + "/live/" + name.orEmpty()).toHttpUrl()
                response = networkClient.post(url, 10.seconds, json.orEmpty()).suspendReadUtf8StringSafety()
            } catch (e: Exception) {
                logger.logError("[LiveRequestsManager][request] $name", e)
                // The game receives the exception's toString, which is its class name plus its
                // message.
                error = e.toString()
            }
            callGameCallback("[LiveRequestsManager][callback]") { callback.invoke(response, error) }
        }
    }
    return LiveRequestsManagerImpl(dependencies)
}
