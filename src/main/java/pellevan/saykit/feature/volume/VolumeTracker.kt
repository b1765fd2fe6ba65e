package pellevan.saykit.feature.volume

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import pellevan.saykit.common.EventsTracker
import pellevan.saykit.coroutines.VolumeTrackingJob
import pellevan.saykit.platform.Logger

interface VolumeTracker {
    interface Dependencies {
        val coroutineScopeLogic: CoroutineScope
        val eventsTracker: EventsTracker
        val logger: Logger
        val volumeHandler: VolumeHandler
    }

    /** Tracks from now on whether the game can be heard: see [VolumeTrackingJob]. */
    fun init()
}

class VolumeTrackerImpl(
    val dependencies: VolumeTracker.Dependencies,
) : VolumeTracker, VolumeTracker.Dependencies by dependencies {
    override fun init() {
        coroutineScopeLogic.launch { VolumeTrackingJob(this@VolumeTrackerImpl)() }
    }
}

fun VolumeTracker(dependencies: VolumeTracker.Dependencies): VolumeTracker = VolumeTrackerImpl(dependencies)

interface VolumeHandler {
    interface Dependencies {
        val context: Context
    }

    /** The media volume: the present one first, then one at each change of the system's settings. */
    val volume: Flow<Int>
}

fun VolumeHandler(dependencies: VolumeHandler.Dependencies): VolumeHandler =
    object : VolumeHandler, VolumeHandler.Dependencies by dependencies {
        override val volume: Flow<Int> = callbackFlow {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The system keeps the volumes in its settings, so a change of them reaches this observer.
            val observer = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    trySend(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                }
            }
            context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
            trySend(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            awaitClose { context.contentResolver.unregisterContentObserver(observer) }
        }
    }
