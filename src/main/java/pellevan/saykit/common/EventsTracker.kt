/*
 * Front end for queuing analytics events. track fills in a missing session and time from the
 * current session and clock, then hands every field to the events queue. trackDelayed does the
 * same for an event with two texts but runs it as a coroutine on the logic scope. The session and
 * time are therefore read when that coroutine runs, not when trackDelayed is called.
 */
package pellevan.saykit.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import pellevan.shared.common.CurrentDateTime

interface EventsTracker {
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val currentDateTime: CurrentDateTime
        val currentSession: CurrentSession
        val eventsQueue: EventsQueue
    }

    /**
     * Only event is required. A null session or time is filled in at the moment track runs, from
     * the current session and clock.
     */
    fun track(
        event: String,
        isImmediately: Boolean = false,
        isPriority: Boolean = false,
        session: String? = null,
        time: String? = null,
        value1: Int = 0,
        value2: Int = 0,
        value3: Int = 0,
        value4: Int = 0,
        text1: String? = null,
        text2: String? = null,
        tag: String? = null,
    )

    fun trackDelayed(
        event: String,
        text1: String?,
        text2: String?,
    )
}

fun EventsTracker(dependencies: EventsTracker.Dependencies): EventsTracker {
    class EventsTrackerImpl(
        private val dependencies: EventsTracker.Dependencies,
    ) : EventsTracker, EventsTracker.Dependencies by dependencies {
        override fun track(
            event: String,
            isImmediately: Boolean,
            isPriority: Boolean,
            session: String?,
            time: String?,
            value1: Int,
            value2: Int,
            value3: Int,
            value4: Int,
            text1: String?,
            text2: String?,
            tag: String?,
        ) {
            // Numbers default to 0 and texts to null. Only session and time are substituted here;
            // every other argument passes through unchanged.
            eventsQueue.track(
                event = event,
                value1 = value1,
                value2 = value2,
                value3 = value3,
                value4 = value4,
                text1 = text1,
                text2 = text2,
                tag = tag,
                isImmediately = isImmediately,
                isPriority = isPriority,
                session = session ?: currentSession.value,
                time = time ?: currentDateTime.value,
            )
        }

        override fun trackDelayed(
            event: String,
            text1: String?,
            text2: String?,
        ) {
            // launch returns at once, and if the scope is already cancelled the body never runs,
            // so the event is not tracked.
            coroutineScopeLogic.launch {
                // The flags keep their false defaults, so delayed events are never immediate or
                // priority.
                track(
                    event = event,
                    text1 = text1,
                    text2 = text2,
                )
            }
        }
    }

    return EventsTrackerImpl(dependencies)
}
