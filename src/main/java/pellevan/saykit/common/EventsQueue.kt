package pellevan.saykit.common

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import pellevan.saykit.platform.Logger

interface EventsQueue {
    interface Dependencies {
        val applicationDirectories: ApplicationDirectories
        val coroutineScopeLogic: CoroutineScope
        val logger: Logger
    }

    /**
     * Events not sent yet, oldest first. They are kept in a file too, so a restart sends them.
     * Read and changed on the logic thread only.
     */
    val events: List<JsonObject>

    /** Gets an element each time an immediate or priority event is queued. */
    val urgent: ReceiveChannel<Unit>

    fun track(
        event: String,
        value1: Int,
        value2: Int,
        value3: Int,
        value4: Int,
        text1: String?,
        text2: String?,
        tag: String?,
        isImmediately: Boolean,
        isPriority: Boolean,
        session: String,
        time: String,
    )

    /** Drops the first [count] events, once the server has them. */
    fun remove(count: Int)
}

fun EventsQueue(dependencies: EventsQueue.Dependencies): EventsQueue {
    class EventsQueueImpl(
        private val dependencies: EventsQueue.Dependencies,
    ) : EventsQueue, EventsQueue.Dependencies by dependencies {
        private val file by lazy { File(applicationDirectories.filesInternal, "saykit_events.json") }

        /** Starts from the events an earlier run left unsent; none when there is no file. */
        override val events: MutableList<JsonObject> by lazy {
            runCatching { JsonParser.parseString(file.readText()).asJsonArray.map { it.asJsonObject } }
                .getOrDefault(emptyList())
                .toMutableList()
        }

        override val urgent = Channel<Unit>(Channel.CONFLATED)

        override fun track(
            event: String,
            value1: Int,
            value2: Int,
            value3: Int,
            value4: Int,
            text1: String?,
            text2: String?,
            tag: String?,
            isImmediately: Boolean,
            isPriority: Boolean,
            session: String,
            time: String,
        ) {
            val json = JsonObject().apply {
                addProperty("event", event)
                addProperty("session", session)
                addProperty("time", time)
                addProperty("value1", value1)
                addProperty("value2", value2)
                addProperty("value3", value3)
                addProperty("value4", value4)
                addProperty("text1", text1)
                addProperty("text2", text2)
                addProperty("tag", tag)
            }
            // Any thread may track; the queue itself is only touched on the logic thread.
            coroutineScopeLogic.launch {
                logger.logDebug("[EventsQueue][track] $json")
                events.add(json)
                save()
                if (isImmediately || isPriority) urgent.trySend(Unit)
            }
        }

        override fun remove(count: Int) {
            events.subList(0, count).clear()
            save()
        }

        private fun save() {
            file.writeText(JsonArray().apply { events.forEach(::add) }.toString())
        }
    }

    return EventsQueueImpl(dependencies)
}
