/*
 * Runs one endless coroutine on the logic scope that flushes the events queue to the server. It
 * waits until an urgent signal arrives or five seconds pass, then posts the queue in batches of at
 * most 100. Each batch carries the app key and the device, player and experiment-device ids. A
 * batch leaves the queue only after its post succeeds, so a failed post keeps it and ends that
 * round.
 */
package pellevan.saykit.platform

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saykit.common.DeviceId
import pellevan.saykit.common.EventsQueue
import pellevan.saykit.common.ExperimentDeviceId
import pellevan.saykit.common.ManifestParameters
import pellevan.saykit.common.PlayerId
import pellevan.saykit.util.suspendReadBytesSafety

private val SEND_INTERVAL = 5.seconds
private val TIMEOUT = 15.seconds
private const val BATCH_SIZE = 100

interface EventsSender {
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val deviceId: DeviceId
        val eventsQueue: EventsQueue
        val experimentDeviceId: ExperimentDeviceId
        val logger: Logger
        val manifestParameters: ManifestParameters
        val networkClient: NetworkClient
        val playerId: PlayerId
    }

    /**
     * Posts the queued events to the server's "/events" under [appKey], in batches every few
     * seconds and at once after an immediate or priority event. Returns without waiting.
     */
    fun startSending(appKey: String)
}

fun EventsSender(dependencies: EventsSender.Dependencies): EventsSender {
    class EventsSenderImpl(
        private val dependencies: EventsSender.Dependencies,
    ) : EventsSender, EventsSender.Dependencies by dependencies {
        override fun startSending(appKey: String) {
            coroutineScopeLogic.launch {
                while (true) {
                    // A timeout returns null, and a received signal ends the wait early; in both
                    // cases the queue is flushed next.
                    withTimeoutOrNull(SEND_INTERVAL) { eventsQueue.urgent.receive() }
                    send(appKey)
                }
            }
        }

        /** Sends batch after batch; after a failure the rest stay queued for the next try. */
        private suspend fun send(appKey: String) {
            while (eventsQueue.events.isNotEmpty()) {
                // With 250 queued events, this loop posts 100, then 100, then 50.
                val batch = eventsQueue.events.take(BATCH_SIZE)
                val body = JsonObject().apply {
                    addProperty("app_key", appKey)
                    addProperty("device_id", deviceId.value)
                    addProperty("player_id", playerId.value)
                    addProperty("experiment_device_id", experimentDeviceId.value)
                    add("events", JsonArray().apply { batch.forEach(::add) })
                }
                try {
                    // A malformed server address throws here, inside the try, so it only delays
                    // sending, as a network error does.
                    val url = (manifestParameters.serverUrl + "/events").toHttpUrl()
                    // suspendReadBytesSafety throws on a non-success status and closes the
                    // response, so an error reply also counts as a failure.
                    networkClient.post(url, TIMEOUT, body.toString()).suspendReadBytesSafety()
                } catch (e: Exception) {
                    logger.logWarning("[EventsSender][send] ${batch.size} events kept: $e")
                    return
                }
                logger.logDebug("[EventsSender][send] sent=${batch.size}")
                eventsQueue.remove(batch.size)
            }
        }
    }

    return EventsSenderImpl(dependencies)
}
