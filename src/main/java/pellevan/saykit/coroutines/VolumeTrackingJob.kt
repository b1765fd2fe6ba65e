package pellevan.saykit.coroutines

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import pellevan.saykit.feature.volume.VolumeTrackerImpl

class VolumeTrackingJob(
    private val feature: VolumeTrackerImpl,
) {
    suspend operator fun invoke() {
        // The first value is always tracked; after that only zero/nonzero changes are, e.g. 3 then
        // 7 sends nothing, 7 then 0 sends value1=0.
        feature.dependencies.volumeHandler.volume
            .map { value -> (value > 0) to value }
            .distinctUntilChanged { old, new -> old.first == new.first }
            .collect { (hasVolume, volume) ->
                feature.dependencies.logger.logDebug("[VolumeTracker] hasVolume=" + hasVolume + " value=" + volume)
                feature.dependencies.eventsTracker.track(
                    "sk_volume",
                    value1 = if (hasVolume) 1 else 0,
                    value2 = volume,
                )
            }
    }
}
