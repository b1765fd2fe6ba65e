/*
 * Sends a live server request through SayKit's live requests manager and suspends until it
 * returns. host and path each go through trimOrNullIfBlank first.
 */
package pellevan.saykit.coroutines

import pellevan.saykit.SayKit
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.shared.util.trimOrNullIfBlank

class LiveServerRequestJob(
    private val host: String?,
    private val path: String?,
    private val callback: SayKitRequestLiveServerCallback
) {

    suspend fun run() {
        SayKit.liveRequestsManager.request(host.trimOrNullIfBlank, path.trimOrNullIfBlank, callback)
    }
}
